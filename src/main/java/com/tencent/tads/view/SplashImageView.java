/*
 * Image view that recomputes its matrix on every layout so the drawable covers the padded content
 * area. It centres a relatively wider image horizontally and aligns a relatively taller one to the
 * bottom.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.qq.reader.statistics.hook.view.HookImageView;
import com.tencent.adcore.utility.SLog;

public class SplashImageView extends HookImageView {

    public SplashImageView(Context context) {
        super(context);

        // The MATRIX scale type is needed for the setImageMatrix call in onLayout to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Matrix matrix = new Matrix();
        // 视图去掉内边距后的宽高
        int viewWidth = getWidth()
                - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight()
                - getPaddingTop() - getPaddingBottom();
        SLog.d("SplashImageView", "computeMatrix, viewWidth:" + viewWidth + ", viewHeight:"
                + viewHeight);

        if (getDrawable() != null) {
            int drawableWidth = getDrawable()
                    .getIntrinsicWidth();
            int drawableHeight = getDrawable()
                    .getIntrinsicHeight();
            SLog.d("SplashImageView", "computeMatrix, drawableWidth:" + drawableWidth
                    + ", drawableHeight:" + drawableHeight);

            float scale;
            float dx = 0, dy = 0;

            // Cross-multiplication compares aspect ratios without dividing. For a 1080x1920 view
            // and a 1080x1080 drawable, 1080*1920 > 1080*1080, so scale = 1920/1080 ≈ 1.78 and dx
            // = (1080 - 1920) * 0.5 = -420.
            if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
                scale = ((float) viewHeight / (float) drawableHeight);
                dx = (viewWidth - drawableWidth * scale) * 0.5f;
            } else {
                scale = ((float) viewWidth / (float) drawableWidth);
                // For a 1080x1920 view and a 1080x2400 drawable, scale is 1 and dy = 1920 - 2400 =
                // -480, so the bottom edges meet and the top overflow is cut.
                dy = (viewHeight - drawableHeight * scale) * 1.0f;
            }

            SLog.d("SplashImageView", "computeMatrix, scale:" + scale + ", dx:" + dx + ", dy:"
                    + dy);
            matrix.setScale(scale, scale);
            // Adds 0.5 and truncates toward zero, so -420 becomes -419.
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        } else {
            // Without a drawable, the current matrix is applied again unchanged.
            matrix = getImageMatrix();
        }

        setImageMatrix(matrix);
    }
}
