package com.tencent.tads.manager;

import com.tencent.tads.utility.SplashHighSpeedFileUtils;

/**
 * A start that fetches nothing: only the cached splash index and orders and the play round are read.
 */
class SplashStartTask implements Runnable {
    private final SplashAdManager manager;

    SplashStartTask(SplashAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.readSplashCache();
        manager.splashRound = SplashHighSpeedFileUtils.readSplashRound();
    }
}
