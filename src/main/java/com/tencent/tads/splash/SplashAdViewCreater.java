package com.tencent.tads.splash;

import android.app.Activity;

/**
 * Makes the view of the splash ad that was chosen for this start.
 */
public interface SplashAdViewCreater {
    SplashAdView createSplashAdView(Activity activity);
}
