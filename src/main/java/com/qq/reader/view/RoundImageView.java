/*
 * Clips the image to a rounded rectangle the size of the view. Each corner's radius is kept in an
 * eight-float array in the order Path.addRoundRect expects: x then y for top-left, top-right,
 * bottom-right and bottom-left. Each setRadius call writes both values of a corner and
 * invalidates, so onDraw rebuilds the clip path.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：四个角可以分别设半径（像素）
 */
public class RoundImageView extends ImageView {

    private final float[] radii = new float[8];

    private final Path clipPath = new Path();

    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        setRadius(radius, radius, radius, radius);
    }

    /**
     * 左上、右上、右下、左下
     */
    public void setRadius(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        // Equal x and y values keep each corner a circular arc; setRadius(10) sets all eight
        // entries to 10.
        radii[0] = radii[1] = leftTop;
        radii[2] = radii[3] = rightTop;
        radii[4] = radii[5] = rightBottom;
        radii[6] = radii[7] = leftBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // The save and restore pair limits the clip to the image drawing, so anything drawn on
        // this canvas afterwards is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
