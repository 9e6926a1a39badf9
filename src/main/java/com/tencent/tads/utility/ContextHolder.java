package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.AdCoreUtils;

/**
 * The application context the ad modules were started with.
 */
public class ContextHolder {
    public static Context getApplicationContext() {
        return AdCoreUtils.CONTEXT;
    }
}
