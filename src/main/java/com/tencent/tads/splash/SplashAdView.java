package com.tencent.tads.splash;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view a splash ad shows in, with the host's logo bar and skip button laid over it.
 */
public class SplashAdView extends FrameLayout {
    private View logoView;
    private View skipView;

    public SplashAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view, FrameLayout.LayoutParams params) {
        if (logoView != null) {
            removeView(logoView);
        }
        logoView = view;
        if (view != null) {
            addView(view, params);
        }
    }

    public void setSkipView(View view, FrameLayout.LayoutParams params) {
        if (skipView != null) {
            removeView(skipView);
        }
        skipView = view;
        if (view != null) {
            addView(view, params);
        }
    }

    /** Brings the logo and skip views to the front once the ad is laid out. */
    public void showSplashAd() {
        if (logoView != null) {
            logoView.bringToFront();
        }
        if (skipView != null) {
            skipView.bringToFront();
        }
    }
}
