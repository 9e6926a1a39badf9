package com.tencent.tads.manager;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.XmlConfigService;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;

import java.util.concurrent.CountDownLatch;

/**
 * The start's own work: the cached splash index and orders, the play round, the config listener
 * and the network receiver; then the ad configuration is fetched again.
 */
class StartConfigTask implements Runnable {
    private final SplashAdManager manager;
    private final long begin;
    private final CountDownLatch latch;

    StartConfigTask(SplashAdManager manager, long begin, CountDownLatch latch) {
        this.manager = manager;
        this.begin = begin;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            manager.readSplashCache();
            manager.splashRound = SplashHighSpeedFileUtils.readSplashRound();
            manager.addConfigListener();
            manager.registerConnectivityReceiver();
            XmlConfigService config = AdCoreConfig.getInstance().getConfigService();
            if (config != null) {
                config.refresh(TadConfig.getInstance().getConfigUrl());
            }
        } finally {
            CostAnalysis.logCost("[TadManager.start] config", CostAnalysis.currentTimeMillis() - begin);
            latch.countDown();
        }
    }
}
