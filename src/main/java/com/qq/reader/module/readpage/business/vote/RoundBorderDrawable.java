/*
 * Draws a bitmap with rounded corners through a clamped BitmapShader, scaled to fill the
 * drawable's bounds, and can add a stroked border. The corner radius is given in bounds pixels and
 * converted into bitmap space before scaling, so the corners on screen keep the same size whatever
 * the bitmap's size. Alpha applies to both paints, while a colour filter applies only to the
 * image.
 */
package com.qq.reader.module.readpage.business.vote;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with rounded corners of the given radius, optionally framed by a border line of
 * the given colour and width.
 */
public class RoundBorderDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int borderWidth;
    private final boolean showBorder;
    private final RectF rect = new RectF();

    public RoundBorderDrawable(Bitmap bitmap, int radius, int borderColor, int borderWidth, boolean showBorder) {
        this.bitmap = bitmap;
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.showBorder = showBorder;
        this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rect is reset from the bounds on every draw because the border step below insets it
        // in place.
        rect.set(getBounds());
        // A zero-sized bitmap skips the image, but the border is still drawn.
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            canvas.save();
            canvas.translate(rect.left, rect.top);
            // The canvas is scaled so that bitmap pixels map onto the bounds, stretching the
            // bitmap if its aspect ratio differs from the bounds.
            canvas.scale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            // The radii are divided by the scale: a 200x100 bitmap in 100x100 bounds with radius
            // 10 gets 20 and 10 in bitmap space, and both come out as 10 on screen. Math.max(1f,
            // ...) avoids dividing by zero for empty bounds.
            canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    radius * bitmap.getWidth() / Math.max(1f, rect.width()),
                    radius * bitmap.getHeight() / Math.max(1f, rect.height()), paint);
            canvas.restore();
        }
        if (showBorder && borderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps the whole line
            // inside the bounds; width 4 insets by 2.
            float inset = borderWidth / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the image paint takes the filter; the border keeps its own colour.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since rounded corners and alpha leave see-through pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
