package com.tencent.tads.manager;

import com.qq.reader.appconfig.AppConfig3;

/**
 * Where the splash ad asks for its orders and how long it keeps their files. The ad server here is
 * the app's server setting (AppConfig3.SERVER_ROOT).
 */
public class TadConfig {
    private static final TadConfig INSTANCE = new TadConfig();

    public static TadConfig getInstance() {
        return INSTANCE;
    }

    /** The lview service that answers splash requests. */
    public String getLviewUrl() {
        return AppConfig3.SERVER_ROOT + "ads/tad/lview";
    }

    /** The ad server's configuration (XmlConfigService.refresh at the splash ad's start). */
    public String getConfigUrl() {
        return AppConfig3.SERVER_ROOT + "ads/tad/config";
    }

    /** The video service that gives a video id's file (VideoListFetcher). */
    public String getVideoInfoUrl() {
        return AppConfig3.SERVER_ROOT + "ads/tad/vinfo?vids=";
    }

    /** Where SplashReporter posts its reports. */
    public String getReportUrl() {
        return AppConfig3.SERVER_ROOT + "ads/tad/report";
    }

    /** Days a cached creative is kept. */
    public long getCacheExpiredTime() {
        return 7;
    }

    /** The lowest device level (DeviceUtil) that plays video splash ads. */
    public int getDeviceLevel() {
        return 1;
    }
}
