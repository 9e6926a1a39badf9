/*
 * Measures its height from one line of text plus padding. It draws a reached bar, the percentage
 * text and an unreached bar along the vertical centre. setProgress clamps the value to 0..100 and
 * then redraws.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，已完成一段的末尾写出百分比
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textGap;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textGap = 4 * density;
        reachedPaint.setColor(Color.rgb(0x1A, 0x73, 0xE8));
        unreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        textPaint.setColor(Color.rgb(0x1A, 0x73, 0xE8));
        textPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one line of text. The bar is 2 dp tall and thinner than that, so the
        // text decides the height.
        int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The bar's length leaves out the text and a gap on each side of it, so the text still
        // fits at 100%. For example, a view 300 wide with no padding, text 30 wide and gaps of 8
        // gives 300 - 30 - 16 = 254. Progress 50 then ends the reached bar at 127.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textGap;
        float reachedEnd = left + width * progress / MAX;
        float centerY = getHeight() / 2f;
        canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        float textStart = reachedEnd + textGap;
        // Subtracting half of descent plus ascent centres the glyphs on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textGap;
        // The end works out to getWidth() minus the right padding, so this bar shrinks as progress
        // grows, and at 100 it has no length.
        canvas.drawRect(unreachedStart, centerY - barHeight / 2, left + width + textWidth + 2 * textGap,
                centerY + barHeight / 2, unreachedPaint);
    }
}
