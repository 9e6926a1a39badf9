package com.tencent.adcore.service;

import com.tencent.adcore.view.AdCoreServiceHandler;

/**
 * What the host app set up for the ad modules: its service handler.
 */
public class AppAdCoreConfig {
    private static final AppAdCoreConfig INSTANCE = new AppAdCoreConfig();
    private AdCoreServiceHandler adServiceHandler;

    public static AppAdCoreConfig getInstance() {
        return INSTANCE;
    }

    public AdCoreServiceHandler getAdServiceHandler() {
        return adServiceHandler;
    }

    public void setAdServiceHandler(AdCoreServiceHandler handler) {
        adServiceHandler = handler;
    }
}
