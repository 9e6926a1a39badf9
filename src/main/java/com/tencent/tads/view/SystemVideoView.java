package com.tencent.tads.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * The system video view, measured to the size the splash gives its video (setVideoSize) once set.
 */
public class SystemVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;

    public SystemVideoView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
