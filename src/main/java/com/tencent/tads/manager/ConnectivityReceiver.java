package com.tencent.tads.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.adcore.utility.AdCoreSystemUtil;
import com.tencent.adcore.utility.SLog;

/**
 * On a network change: once the network is back, the splash index is asked for again if it is due.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    private final SplashAdManager manager;

    ConnectivityReceiver(SplashAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SLog.d("TadManager", "connectivity changed");
        if (AdCoreSystemUtil.isNetworkAvailable()) {
            manager.updateSplashAd();
        }
    }
}
