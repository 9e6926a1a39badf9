package com.tencent.tads.manager;

import com.tencent.tads.listener.ListenerRegistry;

/**
 * A changed ad configuration lets the next start ask for the splash index again.
 */
class ConfigChangeListener implements ListenerRegistry.RegistryListener {
    private final SplashAdManager manager;

    ConfigChangeListener(SplashAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigChange() {
        manager.clearRequestTime("splash");
    }
}
