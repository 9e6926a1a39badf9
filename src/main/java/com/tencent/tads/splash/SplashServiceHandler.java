package com.tencent.tads.splash;

import android.content.Context;

import com.tencent.adcore.view.AdCoreServiceHandler;

/**
 * The services the host app lends the splash ad (its dialogs and share panel).
 */
public abstract class SplashServiceHandler extends AdCoreServiceHandler {

    /**
     * Lets the host open an intent URI of the ad; false leaves it to the ad.
     */
    public boolean handleIntentUri(Context context, String intentUri) {
        return false;
    }
}
