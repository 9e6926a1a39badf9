package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.qq.reader.statistics.hook.view.HookImageView;

/**
 * A picture wider than its view, scaled to the view's height; the gyroscope's progress (-1 to 1)
 * slides it from its left edge to its right, 0 showing its middle.
 */
public class PanoramaImageView extends HookImageView {
    private float progress;

    public PanoramaImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setGyroscopeObserver(GyroscopeObserver observer) {
        if (observer != null) {
            observer.addView(this);
        }
    }

    void updateProgress(float progress) {
        this.progress = progress;
        applyOffset();
    }

    /** How far the picture is slid to the left, in pixels. */
    public float getOffset() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicHeight() <= 0 || getHeight() <= 0) {
            return 0;
        }
        float scale = (float) getHeight() / d.getIntrinsicHeight();
        float extra = Math.max(0, d.getIntrinsicWidth() * scale - getWidth());
        return extra / 2 * (1 + progress);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyOffset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOffset();
    }

    private void applyOffset() {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicHeight() > 0 && getHeight() > 0) {
            float scale = (float) getHeight() / d.getIntrinsicHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(-getOffset(), 0);
            setImageMatrix(matrix);
        }
    }
}
