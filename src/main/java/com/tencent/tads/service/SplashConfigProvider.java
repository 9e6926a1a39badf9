package com.tencent.tads.service;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.XmlConfigService;

/**
 * The splash ad's settings from the ad server's configuration (the XmlConfigService of
 * AdCoreConfig), each with its default while none has been fetched: no SharpP (its decoder is a native library), the system
 * video view, no MD5 check.
 */
public class SplashConfigProvider {
    private static final SplashConfigProvider INSTANCE = new SplashConfigProvider();

    public static SplashConfigProvider getInstance() {
        return INSTANCE;
    }

    private XmlConfigService config() {
        return AdCoreConfig.getInstance().getConfigService();
    }

    private int getInt(String name, int defaultValue) {
        XmlConfigService c = config();
        return c == null ? defaultValue : c.getInt(name, defaultValue);
    }

    private boolean getBoolean(String name, boolean defaultValue) {
        XmlConfigService c = config();
        return c == null ? defaultValue : c.getBoolean(name, defaultValue);
    }

    private String getString(String name, String defaultValue) {
        XmlConfigService c = config();
        return c == null ? defaultValue : c.getString(name, defaultValue);
    }

    /** Seconds between two preload requests. */
    public long getPreloadInterval() {
        return getInt("splashPreloadInterval", 600);
    }

    public String getSplashPlayInterval() {
        return getString("splashPlayInterval", "0");
    }

    public String getSplashPlayStrategy() {
        return getString("splashPlayStrategy", "");
    }

    public int getJpegQuality() {
        return getInt("jpegQuality", 90);
    }

    public int getSharpPToJpegSwitch() {
        return getInt("sharpPToJpeg", 0);
    }

    public boolean isSplashClose() {
        return getBoolean("splashClose", false);
    }

    public boolean needCheckSplashMd5() {
        return getBoolean("checkSplashMd5", false);
    }

    public boolean useSharedCreativeFolder() {
        return getBoolean("useSharedCreativeFolder", false);
    }

    public boolean useSharpP() {
        return getBoolean("useSharpP", false);
    }

    public boolean useTextureVideoView() {
        return getBoolean("useTextureVideoView", false);
    }
}
