/*
 * Stacks the layers of a splash ad in a FrameLayout. The image is added in the constructor, so it
 * sits at the bottom. The video layout is created on first request and added on top of it.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.tads.view.VideoViewWrapper;

/**
 * The layers of a splash ad: its image, and over it the video layout with its video view, made when
 * first asked for.
 */
public class SplashLayout extends FrameLayout {
    private final ImageView imageView;
    private FrameLayout videoLayout;
    private VideoViewWrapper videoViewWrapper;

    public SplashLayout(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public FrameLayout getVideoLayout() {
        // Because the video layout is added after the image, it draws above it. It is created only
        // once, so every later call returns the same layout.
        if (videoLayout == null) {
            videoLayout = new FrameLayout(getContext());
            addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return videoLayout;
    }

    public VideoViewWrapper getVideoViewWrapper() {
        // The wrapper is created once. Its video view goes into getVideoLayout(), which creates
        // the video layout first if it does not exist yet.
        if (videoViewWrapper == null) {
            videoViewWrapper = VideoViewWrapper.create(getContext());
            getVideoLayout().addView(videoViewWrapper.getVideoView(),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return videoViewWrapper;
    }
}
