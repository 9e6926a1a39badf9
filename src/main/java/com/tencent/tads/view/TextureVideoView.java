/*
 * Texture-based video view whose onMeasure takes the exact size it is given and applies a
 * transform, pivoted at the view's centre, that restores the video's aspect ratio and crops the
 * axis that overflows. When the video size is unknown or the specs are not both exact, measurement
 * falls back to BaseVideoView.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;

import com.tencent.adcore.utility.SLog;

public class TextureVideoView extends BaseVideoView {

    public TextureVideoView(final Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= 11) {
            setScaleX(1.00001f);
        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        SLog.d("AdTextureVideoView",
                "onMeasure, width: " + getDefaultSize(mVideoWidth, widthMeasureSpec) + ", height: "
                        + getDefaultSize(mVideoHeight, heightMeasureSpec) + ", mVideoWidth: " + mVideoWidth
                        + ", mVideoHeight: " + mVideoHeight);

        // Before the player reports a size, zero dimensions would make the ratio arithmetic divide
        // by zero, so the base measurement is used instead.
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // scale the video by its aspect ratio
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        SLog.d("AdTextureVideoView",
                "onMeasure, widthSpecMode: " + widthSpecMode + ", widthSpecSize: "
                        + widthSpecSize + ", heightSpecMode: " + heightSpecMode
                        + ", heightSpecSize: " + heightSpecSize);
        // Only exact width and height specs are handled here; any other mode is measured by the
        // base class.
        if (widthSpecMode != MeasureSpec.EXACTLY || heightSpecMode != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        float realVideoWidth = widthSpecSize;
        float realVideoHeight = heightSpecSize;
        // Fits the video inside the spec: one side equals the spec and the other shrinks by
        // integer arithmetic, truncated before it becomes float. For a 1080x1920 spec and a
        // 1080x1080 video, 1080*1920 > 1080*1080, so realVideoHeight = 1080*1080/1080 = 1080 and
        // the width stays 1080.
        if (mVideoWidth * heightSpecSize < mVideoHeight * widthSpecSize) {
            realVideoWidth = (mVideoWidth * heightSpecSize) / mVideoHeight;
        } else {
            if (mVideoWidth * heightSpecSize > mVideoHeight * widthSpecSize) {
                realVideoHeight = (mVideoHeight * widthSpecSize) / mVideoWidth;
            }
        }

        SLog.d("AdTextureVideoView", "onMeasure, realVideoWidth: " + realVideoWidth
                + ", realVideoHeight: " + realVideoHeight);

        float scaleX = 1;
        float scaleY = 1;
        if (realVideoWidth > widthSpecSize && realVideoHeight > heightSpecSize) {
            scaleX = realVideoWidth / widthSpecSize;
            scaleY = realVideoHeight / heightSpecSize;
        } else {
            if (realVideoWidth < widthSpecSize && realVideoHeight < heightSpecSize) {
                scaleY = widthSpecSize / realVideoWidth;
                scaleX = heightSpecSize / realVideoHeight;
            } else {
                // A TextureView stretches frames to its bounds, so the other axis is scaled by the
                // same factor to restore the aspect. In the example, height 1920 > 1080 gives
                // scaleX = (1920/1080)/(1080/1080) ≈ 1.78, so the frame becomes 1920 wide and 420
                // px is cut on each side.
                if (widthSpecSize > realVideoWidth) {
                    scaleY = (widthSpecSize / realVideoWidth) / (heightSpecSize / realVideoHeight);
                } else {
                    if (heightSpecSize > realVideoHeight) {
                        scaleX = (heightSpecSize / realVideoHeight) / (widthSpecSize / realVideoWidth);
                    }
                }
            }
        }

        int pivotPointX = widthSpecSize / 2;  //中心点
        int pivotPointY = heightSpecSize / 2;

        Matrix mScaleMatrix = new Matrix();
        // Pivoting on the view centre makes the crop symmetric on both sides.
        mScaleMatrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
        SLog.d("AdTextureVideoView", "onMeasure, scaleX: " + scaleX + ", scaleY: " + scaleY
                + ", pivotPointX: " + pivotPointX + ", pivotPointY: " + pivotPointY);


        // setTransform needs API 14; below that the frame stays stretched, though the view still
        // takes the full spec size.
        if (Build.VERSION.SDK_INT >= 14) {
            setTransform(mScaleMatrix);
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

}
