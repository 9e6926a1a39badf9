package com.tencent.tads.manager;

import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadOrder;

import java.io.File;

/**
 * The shared H5 page of the shown order is marked as used, so the cache trim keeps it longest.
 */
class ShareH5Task implements Runnable {
    private final SplashAdLoader splashAd;

    ShareH5Task(SplashAdManager manager, TadOrder order, SplashAdLoader splashAd, String selectId) {
        this.splashAd = splashAd;
    }

    @Override
    public void run() {
        new File(splashAd.h5Url).setLastModified(System.currentTimeMillis());
    }
}
