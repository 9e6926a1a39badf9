package com.qq.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture under a crop frame (a rectangle or a circle) in the middle of the view; the picture
 * is shown at least as large as the frame and moves under it with a finger. getCropBitmap cuts
 * what the frame covers out of the picture.
 */
public class CropImageView extends View {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private Style focusStyle = Style.RECTANGLE;
    private int focusWidth;
    private int focusHeight;
    private Bitmap bitmap;
    /** the picture's place on the view, and its scale */
    private final RectF imageRect = new RectF();
    private float scale;
    private float lastX;
    private float lastY;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0xAA000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setFocusStyle(Style style) {
        focusStyle = style == null ? Style.RECTANGLE : style;
        invalidate();
    }

    /** the frame's size in pixels; 0 or more than the view takes the view's smaller side */
    public void setFocusSize(int width, int height) {
        focusWidth = width;
        focusHeight = height;
        placeImage();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placeImage();
    }

    private RectF focusRect() {
        int side = Math.min(getWidth(), getHeight());
        int w = focusWidth > 0 && focusWidth <= getWidth() ? focusWidth : side;
        int h = focusHeight > 0 && focusHeight <= getHeight() ? focusHeight : side;
        if (focusStyle == Style.CIRCLE) {
            w = h = Math.min(w, h);
        }
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    /** fits the picture in the view, no smaller than the frame, centred */
    private void placeImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        RectF focus = focusRect();
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float cover = Math.max(focus.width() / bitmap.getWidth(), focus.height() / bitmap.getHeight());
        scale = Math.max(fit, cover);
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RectF focus = focusRect();
            float dx = Math.max(focus.right - imageRect.right, Math.min(focus.left - imageRect.left, event.getX() - lastX));
            float dy = Math.max(focus.bottom - imageRect.bottom, Math.min(focus.top - imageRect.top, event.getY() - lastY));
            imageRect.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
        }
        RectF focus = focusRect();
        Path hole = new Path();
        if (focusStyle == Style.CIRCLE) {
            hole.addCircle(focus.centerX(), focus.centerY(), focus.width() / 2f, Path.Direction.CW);
        } else {
            hole.addRect(focus, Path.Direction.CW);
        }
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.op(hole, Path.Op.DIFFERENCE);
        canvas.drawPath(mask, maskPaint);
        canvas.drawPath(hole, borderPaint);
    }

    /**
     * What the frame covers, at expectWidth x expectHeight (0 keeps the picture's own pixels); a
     * circle frame gives a round picture on a clear ground unless isSaveRectangle. Null before
     * a picture is set.
     */
    public Bitmap getCropBitmap(int expectWidth, int expectHeight, boolean isSaveRectangle) {
        if (bitmap == null) {
            return null;
        }
        RectF focus = focusRect();
        Rect source = new Rect(Math.round((focus.left - imageRect.left) / scale), Math.round((focus.top - imageRect.top) / scale),
                Math.round((focus.right - imageRect.left) / scale), Math.round((focus.bottom - imageRect.top) / scale));
        source.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int w = expectWidth > 0 ? expectWidth : source.width();
        int h = expectHeight > 0 ? expectHeight : source.height();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (focusStyle == Style.CIRCLE && !isSaveRectangle) {
            Path circle = new Path();
            circle.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.clipPath(circle);
        }
        canvas.drawBitmap(bitmap, source, new Rect(0, 0, w, h), paint);
        return out;
    }
}
