/*
 * Lays out its text with the reader engine's justified line layout instead of TextView's own, and
 * draws it glyph by glyph. onMeasure builds a new layout at the content width and grows the height
 * to the summed line spacing plus vertical padding. onDraw reuses that layout, so it depends on a
 * measure pass having run first. The first-line indent switch applies only at the next measure.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qq.reader.common.utils.Timings;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.fileparse.TextLayoutImpl;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.statistics.hook.view.HookTextView;

public class CustomlayoutTextView extends HookTextView {

    /**
     * Created in onMeasure and read by onDraw; it is null before the first measure.
     */
    ParseState layout;
    private boolean textIndent = true;

    public CustomlayoutTextView(Context context) {
        super(context);
    }

    // 设置首行缩进与否
    public void setTextindent(boolean textindent)
    {
        textIndent = textindent;
    }

    public CustomlayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomlayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomlayoutTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure supplies the width and a minimum height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextPaint paint = getPaint();
        layout = new TextLayoutImpl();
        layout.finished = true;
        layout.text = getText().toString();

        Timings.mark();
        // The width excludes horizontal padding, and the unbounded height keeps every line in the
        // layout.
        TextLayout.layoutTextJustified(layout, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), Integer.MAX_VALUE, paint, textIndent);
        Timings.mark();


        float desireHeight = 0;
        for(PageLine line : layout.getLines()){
            desireHeight += line.getLineSpace();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int measuredHeight = (int)(desireHeight + verticalPadding);
        // Line spacing of 120.5 plus 16 of padding gives 136, which is used only if the base
        // TextView measured less.
        measuredHeight = Math.max(measuredHeight, getMeasuredHeight());

        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int color = getCurrentTextColor();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        float baseX = paddingLeft;
        float baseY = paddingTop;
        getPaint().setColor(color);
        int size = layout.getLines().size();
        // ascent is negative, so each baseline sits one ascent below the line's top.
        float ascent = getPaint().ascent();
        for(int i = 0;i < size;i++){
            PageLine line = layout.getLine(i);
            String drawString = line.getText();
            float[] floats = line.getColorHigh();
            // Only the x values of the position pairs are kept, offset by the left padding. Each y
            // is set to the baseline, so drawPosText receives one pair per character.
            float[] newPoints = new float[floats.length];
            for(int j = 0;j < floats.length;j += 2){
                newPoints[j] = floats[j] + baseX;
                newPoints[j + 1] = baseY - ascent;
            }
            canvas.drawPosText(drawString, newPoints, getPaint());
            // Steps by getLineSpace, the same quantity summed in onMeasure; the highlight view
            // steps by getLineHeight instead.
            baseY += layout.getLines().get(i).getLineSpace();
        }
    }



}
