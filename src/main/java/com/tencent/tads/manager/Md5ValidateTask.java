package com.tencent.tads.manager;

import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.data.ImageBean;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.report.SplashReporter;

import java.util.concurrent.CountDownLatch;

/**
 * The MD5 half of the validation: the order's image is checked against the MD5 in its URL; a file
 * that differs is deleted (so the order has no fodder) and reported on its own, not as missing.
 */
class Md5ValidateTask implements Runnable {
    private final SplashAdManager manager;
    private final TadOrder order;
    private final boolean[] md5CheckRet;
    private final String selectId;
    private final boolean[] hasFodder;
    private final SplashAdLoader splashAd;
    private final CountDownLatch latch;

    Md5ValidateTask(SplashAdManager manager, TadOrder order, boolean[] md5CheckRet, String selectId, boolean[] hasFodder,
                    SplashAdLoader splashAd, CountDownLatch latch) {
        this.manager = manager;
        this.order = order;
        this.md5CheckRet = md5CheckRet;
        this.selectId = selectId;
        this.hasFodder = hasFodder;
        this.splashAd = splashAd;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            ImageBean bean = manager.getImgPath(order, false);
            if (order.subType == 0 && bean != null
                    && ImageManager.getInstance().checkFileStatus(bean.url, bean.imageType) < 0) {
                md5CheckRet[0] = false;
                SplashReporter.getInstance().fillResourceCheck(1201, order, selectId);
            }
        } finally {
            latch.countDown();
        }
    }
}
