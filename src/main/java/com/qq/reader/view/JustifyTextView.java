/*
 * Draws a TextView's text itself, line by line from the view's Layout, spreading out the
 * characters of each line except the last so they fill the measured width. onDraw gets each line's
 * range and natural width and passes them to drawJustifiedLine, which places characters one by one
 * with an equal extra gap. Lines ending in a newline and the last line are drawn as they are,
 * starting at x = 0.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookTextView;

/**
 * 实现自动换行及自动两端对齐
 */
public class JustifyTextView
        extends HookTextView {

    private int viewWidth;

    private int baseline;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = this.getDrawableState();
        // Cached for drawJustifiedLine, which computes the gap from it.
        viewWidth = this.getMeasuredWidth();
        String text = this.getText().toString();

        Layout mLayout = this.getLayout();

        if (mLayout == null) {
            super.onDraw(canvas);
        }
        else {
            for (int i = 0; i < mLayout.getLineCount(); i++) {
                int lineStart = mLayout.getLineStart(i);
                int lineEnd = mLayout.getLineEnd(i);
                float width = StaticLayout
                        .getDesiredWidth(text, lineStart, lineEnd, getPaint());
                String line = text.substring(lineStart, lineEnd);
                // drawJustifiedLine reads the baseline from this field, so it has to be set before
                // that call.
                this.baseline = mLayout.getLineBaseline(i);
                if (i < mLayout.getLineCount() - 1) {
                    if (isJustifiable(line)) {
                        drawJustifiedLine(canvas, lineStart, line, width);
                    }
                    else {
                        canvas.drawText(line, 0.0F, baseline, paint);
                    }
                }
                else {
                    canvas.drawText(line, 0.0F, baseline, paint);
                }
            }
        }
    }

    /**
     * The spare width, viewWidth minus the line's natural width, is divided by one less than the
     * remaining character count and added after each character. Example: width 300, a natural
     * width of 280 and a 5-character line give a gap of 20 / 4 = 5 pixels.
     */
    private void drawJustifiedLine(Canvas canvas, int start, String line,
            float desireWidth) {
        float x = 0;
        if (hasIndent(start, line)) {// 行首有两个半角空格时先单独绘制缩进
            canvas.drawText("  ", 0, baseline, getPaint());
            x += StaticLayout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }

        int i = 0;
        // Counted after any two-space indent has been cut off, so the divisor counts only the
        // remaining characters.
        int length = line.length() - 1;

        // 需要计算段头有两个全角空格的情况
        if (line.length() > 2 && line.charAt(0) == '　'
                && line.charAt(1) == '　') {
            // The two full-width spaces are drawn together at their natural width and get no added
            // gap, unlike the characters after them.
            String sub = line.substring(0, 2);
            float width = StaticLayout.getDesiredWidth(sub, getPaint());
            canvas.drawText(sub, x, baseline, getPaint());
            x += width;
            i = 2;

        }

        float interval = (viewWidth - desireWidth) / length;
        for (; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, baseline, getPaint());
            x += cw + interval;
        }
    }

    /**
     * Needs more than three characters, so at least two remain after the two leading spaces are
     * stripped.
     */
    private boolean hasIndent(int start, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * A line whose last character is a newline ends a paragraph and is drawn without
     * justification.
     */
    private boolean isJustifiable(String line) {
        return line != null && line.length() != 0
                && line.charAt(line.length() - 1) != '\n';
    }

}
