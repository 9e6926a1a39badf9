/*
 * Drawable that paints a filled circle over its bounds and, on top, a pie slice that grows
 * clockwise from the top in proportion to a progress fraction. setProgress turns the fraction into
 * degrees and invalidates, and draw reads the stored angle. Both paints start red, so setColor and
 * setBackGroundColor must give them different colours for the slice to be visible. Alpha and
 * colour filter apply to both paints.
 */
package com.qq.reader.liveshow.views.customviews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleProgressDrawable extends Drawable {

    /**
     * Stored in degrees: a fraction of 0.25 is held as 90.
     */
    private float progress = 0.0f;//以角度保存,即360*percent
    private RectF arcBounds;
    private Paint progressPaint;
    private Paint backgroundPaint;

    public CircleProgressDrawable() {
        initPaints();
    }

    private void initPaints() {
        arcBounds = new RectF();
        //进度扇形的paint
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.RED);
        //背景整圆的paint
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.RED);
    }

    @Override
    public void draw(Canvas canvas) {//circle的大小和bounds大小相同
        Rect bounds = getBounds();
        // drawArc treats this rect as the oval, so non-square bounds give an ellipse rather than a
        // circle.
        arcBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        //先画完整的圆
        canvas.drawArc(arcBounds, 0.0f, 360f, true, backgroundPaint);
        //然后从顶部开始画出进度扇形
        canvas.drawArc(arcBounds, 270f, progress, true, progressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        progressPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Uses only the progress paint's alpha byte: 255 gives OPAQUE, 0 gives TRANSPARENT,
        // anything else gives TRANSLUCENT. The background paint's alpha is not consulted.
        switch (progressPaint.getColor() >>> 24) {
            case 255:
                return PixelFormat.OPAQUE;

            case 0:
                return PixelFormat.TRANSPARENT;
        }
        return PixelFormat.TRANSLUCENT;
    }

    public float getProgress() {
        return progress / 360f;
    }

    /**
     * No clamping is applied. For example, 0.5 becomes 180 degrees, a half disc swept from 270
     * (the top) clockwise to the bottom. Values of 1 or more give a sweep of 360 or more, which
     * drawArc draws as a full circle.
     */
    public void setProgress(float progress) {
        this.progress = 360 * progress;
        invalidateSelf();
    }

    /**
     * Unlike setProgress, this does not invalidate; the new colour appears on the next draw.
     */
    public void setColor(int color) {
        progressPaint.setColor(color);
    }

    public void setBackGroundColor(int color) {
        backgroundPaint.setColor(color);
    }

}
