package com.tencent.adcore.service;

import com.tencent.adcore.utility.AdCoreUtils;

/**
 * The ad modules' settings from the ad server's configuration (XmlConfigService), each with its
 * default while no configuration has been fetched.
 */
public class AdCoreConfig {
    /** The domain of the QQ account cookies. */
    public static final String L_QQ_DOMAIN = ".qq.com";

    private static volatile AdCoreConfig instance;
    private XmlConfigService configService;

    public static AdCoreConfig getInstance() {
        if (instance == null) {
            synchronized (AdCoreConfig.class) {
                if (instance == null) {
                    instance = new AdCoreConfig();
                }
            }
        }
        return instance;
    }

    /** The one ad configuration of the process, shared with the splash ad (SplashConfigProvider). */
    public synchronized XmlConfigService getConfigService() {
        if (configService == null && AdCoreUtils.CONTEXT != null) {
            configService = new XmlConfigService(AdCoreUtils.CONTEXT);
        }
        return configService;
    }

    private String getString(String name, String defaultValue) {
        XmlConfigService config = getConfigService();
        return config == null ? defaultValue : config.getString(name, defaultValue);
    }

    private boolean getBoolean(String name, boolean defaultValue) {
        XmlConfigService config = getConfigService();
        return config == null ? defaultValue : config.getBoolean(name, defaultValue);
    }

    /** The domain the login cookies of AdCoreStore are sent to. */
    public static String getLoginCookieDomain() {
        return getInstance().getString("loginCookieDomain", L_QQ_DOMAIN);
    }

    /** The page the canvas ad opens for its "mind" (interest) button. */
    public String getMindUrl() {
        return getString("mindUrl", "");
    }

    /** Comma-separated app schemes that ads may not open. */
    public String getOpenAppBlackList() {
        return getString("openAppBlackList", "");
    }

    public boolean isX5Enabled() {
        return getBoolean("enableX5", false);
    }

    public boolean useX5() {
        return getBoolean("useX5", false);
    }
}
