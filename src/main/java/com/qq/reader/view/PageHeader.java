/*
 * A view that draws one line of chapter name text near its top-left corner. The paint is built in
 * the constructor, and its color and the name come from setters. Neither setter redraws, so a
 * change shows at the next draw, and drawing happens only while show is true. The horizontal and
 * vertical offsets add per-view padding to static extra padding that every header shares.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.R;

public class PageHeader extends View {

    private Paint paint;

    private int width;

    private int height;

    private Context context;

    private int paddingLeft;

    private int paddingTop;

    private String chapterName = "";

    private boolean show = true;
    private float ascent = 0;
    /**
     * These are static, so a call to either setter shifts every header on its next draw.
     */
    private static int extraPaddingLeft = 0;
    private static int extraPaddingTop = 0;

    public PageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_12);

        if (paddingLeft == 0) {
            paddingLeft = getResources().getDimensionPixelOffset(R.dimen.common_dp_20);
        }
        initPaint();
        // Paint ascent is negative, so subtracting it moves the baseline down by the text height
        // above it. This keeps the glyph tops near the 12dp offset, and it relies on initPaint
        // having run first.
        paddingTop -= ascent;
    }

    private void initPaint() {
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
        ascent = paint.ascent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken regardless of mode, so wrap_content gets the full size the
        // parent offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (show) {
            super.onDraw(canvas);
            // The y value is the text baseline, not its top edge.
            canvas.drawText(chapterName, paddingLeft + extraPaddingLeft, paddingTop + extraPaddingTop, paint);
        }
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * 设置额外padding左边值
     *
     * @param extraPaddingLeft 左边padding值
     */
    public static void setExtraPaddingLeft(int extraPaddingLeft) {
        PageHeader.extraPaddingLeft = extraPaddingLeft;
    }

    /**
     * 设置额外padding上边值
     *
     * @param extraPaddingTop 上面padding的值
     */
    public static void setExtraPaddingTop(int extraPaddingTop) {
        PageHeader.extraPaddingTop = extraPaddingTop;
    }

}
