package com.tencent.tads.manager;

import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadOrder;

import java.io.File;

/**
 * The shared video of the shown order is marked as used, so the cache trim keeps it longest.
 */
class ShareVideoTask implements Runnable {
    private final SplashAdLoader splashAd;

    ShareVideoTask(SplashAdManager manager, TadOrder order, SplashAdLoader splashAd, String selectId) {
        this.splashAd = splashAd;
    }

    @Override
    public void run() {
        new File(splashAd.videoPath).setLastModified(System.currentTimeMillis());
    }
}
