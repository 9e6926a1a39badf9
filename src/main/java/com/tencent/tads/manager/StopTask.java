package com.tencent.tads.manager;

import com.tencent.tads.report.SplashReporter;

/**
 * Sends the reports still kept when the splash ad stops.
 */
class StopTask implements Runnable {
    private final SplashAdManager manager;

    StopTask(SplashAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        SplashReporter.getInstance().reportNow();
    }
}
