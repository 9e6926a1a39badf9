/*
 * Draws an image span so its vertical middle lines up with the middle of the text's
 * ascent-to-descent band, rather than sitting on the baseline.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

// 图片相对文字行垂直居中绘制
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, int imageResourceId) {
        super(context, imageResourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // y is the baseline, so the text middle is y + (ascent + descent) / 2; it is kept doubled
        // so there is only one integer division. E.g. y=100, ascent=-30, descent=8, image height
        // 20: (-30 + 208 - 20) / 2 = 79, so the image spans 79 to 99 around the text middle at 89.
        int doubleCenterY = fmPaint.descent + y + y;
        int transY = (fmPaint.ascent + doubleCenterY - drawable.getBounds().height()) / 2;

        // save/restore keeps the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
