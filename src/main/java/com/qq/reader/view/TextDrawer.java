/*
 * Draws one line of text on a canvas when visible, at x = the read engine's left padding plus a
 * shared horizontal offset and y = a precomputed baseline plus a shared vertical offset. The
 * offsets are static, so setting them moves every instance at once.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.qq.reader.R;
import com.qq.reader.readengine.ReadEngine;

public class TextDrawer {

    private static int offsetX = 0;
    private static int offsetY = 0;

    private String text = "";
    private Paint paint;
    private boolean visible = true;
    private float ascent = 0;
    private int baseline = 0;
    private Context context;

    public TextDrawer(Context context) {
        this.context = context;
        baseline = context.getResources().getDimensionPixelOffset(
                R.dimen.common_dp_12);
        initPaint();
        // Paint ascent is negative, so subtracting it pushes the baseline below the top margin by
        // the text's height above the baseline; e.g. a 24px margin and an ascent of -30 give 54.
        // This must follow initPaint, because ascent is still 0 before it.
        this.baseline = (int) (baseline - ascent);
    }

    private void initPaint() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(context.getResources().getDimensionPixelOffset(
                R.dimen.text_size_class_2));
        ascent = paint.ascent();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void draw(Canvas canvas) {
        if (visible) {
            canvas.drawText(
                    text,
                    ReadEngine.getInstance().getLayoutConfig().getLeftPadding()
                            + offsetX, baseline + offsetY, paint);
        }
    }

    public static void setOffsetX(int offsetX) {
        TextDrawer.offsetX = offsetX;
    }

    public static void setOffsetY(int offsetY) {
        TextDrawer.offsetY = offsetY;
    }
}
