package com.tencent.tads.manager;

import com.tencent.tads.cache.VideoManager;
import com.tencent.tads.data.TadOrder;

import java.io.File;

/**
 * The video of the shown order is marked as used, so the cache trim keeps it longest.
 */
class CachedVideoTask implements Runnable {
    private final TadOrder order;

    CachedVideoTask(SplashAdManager manager, TadOrder order, String selectId) {
        this.order = order;
    }

    @Override
    public void run() {
        new File(VideoManager.getInstance().getFilePath(order.playVid)).setLastModified(System.currentTimeMillis());
    }
}
