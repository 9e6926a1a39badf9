package com.tencent.tads.manager;

import com.tencent.tads.cache.H5CacheManager;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.utility.TadUtil;

import java.io.File;

/**
 * The H5 page of the shown order is marked as used, so the cache trim keeps it longest.
 */
class CachedH5Task implements Runnable {
    private final TadOrder order;

    CachedH5Task(SplashAdManager manager, TadOrder order, String selectId) {
        this.order = order;
    }

    @Override
    public void run() {
        new File(H5CacheManager.getInstance().getFilePath(TadUtil.toMd5(order.resourceUrl1))).setLastModified(System.currentTimeMillis());
    }
}
