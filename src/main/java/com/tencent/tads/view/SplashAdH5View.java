/*
 * Shows an H5 splash ad. When the ad is ready, it adds a full-size WebView to splashLayout, loads
 * the cached page file, sets up the ad views, reports the show and schedules the dismissal after
 * the order's H5 time. An ad that is not ready exits the splash at once.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.webkit.WebView;

import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.splash.SplashAdView;
import com.tencent.tads.splash.SplashManager;

import java.io.File;

/**
 * A splash ad whose creative is an H5 page (cached as a file), shown for the order's H5 time.
 */
public class SplashAdH5View extends SplashAdView {
    private WebView webView;

    public SplashAdH5View(Context context, SplashAdLoader adLoader, SplashManager.OnSplashAdShowListener listener) {
        super(context, adLoader, listener);
    }

    @Override
    public void showSplashAd() {
        if (!isReadyToShow()) {
            exitSplash();
            return;
        }
        webView = new WebView(mContext);
        splashLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refresh();
        prepareAdViews();
        onShow(0);
        timeLife = adLoader.getH5TimeLife();
        scheduleDismiss(timeLife);
    }

    /** Loads the page's file again. */
    void refresh() {
        if (webView != null) {
            webView.loadUrl("file://" + new File(adLoader.getH5Url()).getAbsolutePath());
        }
    }

    @Override
    protected void onRelease() {
        // Nulled after destroy, so a later refresh does nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
