/*
 * Paints an optional shadow drawable behind the image: layout sizes it to the view plus a margin
 * on every side, and drawing shifts it up and left by that margin before the image is drawn.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AudioFloatingWindowView extends AppCompatImageView {
    public AudioFloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float shadowWidth, shadowHeight;
    private Drawable shadowDrawable;
    public void setAdid(long adid){
        mAdid = adid;
    }
    private long mAdid;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (shadowDrawable != null) {
            // Example: a 100x60 view with margins 8 and 4 gets shadow bounds of 116x68.
            shadowDrawable.setBounds(0, 0, (int) (right - left + shadowWidth * 2),
                    (int) (bottom - top + shadowHeight * 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowDrawable != null) {
            canvas.save();
            // save and restore keep this shift off the image that is drawn next.
            canvas.translate(-shadowWidth, -shadowHeight);
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
    }

    /**
     * Shadow bounds are recomputed only in onLayout, so new margins take effect after the next
     * layout.
     */
    public void setShadowWidthAndHeight(int width, int height) {
        shadowWidth = width;
        shadowHeight = height;
    }
}
