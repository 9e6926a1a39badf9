package com.tencent.tads.store;

import com.tencent.tads.data.TadCacheSplash;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;

/**
 * Keeps a preloaded splash cache: it becomes the one this process uses and is written to the splash
 * data file for the next starts.
 */
public class AdCacheStore {
    public static void save(TadCacheSplash cache) {
        TadCacheSplash.setInstance(cache);
        SplashHighSpeedFileUtils.writeTadCacheSplash(cache.toBytes());
    }
}
