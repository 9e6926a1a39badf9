/*
 * Keeps the ad configuration's version and last update time in the "ad.ConfigStore" preferences;
 * getVersion gives "" and getLastUpdateTime 0 until each is first set.
 */
package com.tencent.adcore.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the version and the update time of the ad configuration last written.
 */
public class ConfigStore {
    private static volatile ConfigStore instance;
    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getSharedPreferences("ad.ConfigStore", Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    // Only the first caller's context is used, reduced to its application context;
                    // contexts passed later are ignored.
                    instance = new ConfigStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getVersion() {
        return prefs.getString("version", "");
    }

    public void setVersion(String version) {
        // apply writes to disk in the background, but a get right after it already sees the new
        // value.
        prefs.edit().putString("version", version).apply();
    }

    public long getLastUpdateTime() {
        return prefs.getLong("lastUpdateTime", 0L);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong("lastUpdateTime", time).apply();
    }
}
