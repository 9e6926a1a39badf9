package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

/**
 * The video surface of LNVideoView: it scales the video's picture to its own size, whole and
 * centred keeping the video's proportions (mode 1), or stretched over the view (mode 0).
 */
public class ScaleTextureView extends TextureView {
    private int mode;
    private int videoWidth;
    private int videoHeight;

    public ScaleTextureView(Context context) {
        super(context);
    }

    public void updateTextureViewSize(int mode, int videoWidth, int videoHeight) {
        this.mode = mode;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        applyScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    private void applyScale() {
        int width = getWidth();
        int height = getHeight();
        Matrix matrix = new Matrix();
        if (mode == 1 && width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0) {
            // the surface fills the view; shrink the longer side back to the video's proportions
            float fit = Math.min(width / (float) videoWidth, height / (float) videoHeight);
            matrix.setScale(videoWidth * fit / width, videoHeight * fit / height, width / 2f, height / 2f);
        }
        setTransform(matrix);
    }
}
