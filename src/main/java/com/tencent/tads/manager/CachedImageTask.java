package com.tencent.tads.manager;

import com.tencent.tads.data.ImageBean;

import java.io.File;

/**
 * The image of the shown order is marked as used, so the cache trim keeps it longest.
 */
class CachedImageTask implements Runnable {
    private final ImageBean bean;

    CachedImageTask(SplashAdManager manager, ImageBean bean, String selectId) {
        this.bean = bean;
    }

    @Override
    public void run() {
        new File(bean.filePath).setLastModified(System.currentTimeMillis());
    }
}
