/*
 * Runs the image, video and H5 cache updates one after another, then logs the time since begin and
 * releases the latch passed in by the caller.
 */
package com.tencent.tads.manager;

import com.tencent.tads.cache.H5CacheManager;
import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.cache.VideoManager;
import com.tencent.tads.utility.CostAnalysis;

import java.util.concurrent.CountDownLatch;

/**
 * The start's file work: the creative caches are trimmed by age and size before the next preload
 * fills them.
 */
class CacheUpdateTask implements Runnable {
    private final SplashAdManager manager;
    private final long begin;
    private final CountDownLatch latch;

    CacheUpdateTask(SplashAdManager manager, long begin, CountDownLatch latch) {
        this.manager = manager;
        this.begin = begin;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            ImageManager.getInstance().updateCache();
            VideoManager.getInstance().updateCache();
            H5CacheManager.getInstance().updateCache();
        } finally {
            CostAnalysis.logCost("[TadManager.start] caches", CostAnalysis.currentTimeMillis() - begin);
            latch.countDown();
        }
    }
}
