package com.tencent.tads.splash;

import com.tencent.adcore.service.AdCoreStore;
import com.tencent.adcore.service.AppAdCoreConfig;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.SLog;

/**
 * What the host app tells the splash ad before it starts: its ids at the ad server, the signed-in
 * account, and the service handler it lends.
 */
public class SplashConfigure {
    /** Whether the "next ad already loaded" tip may show. */
    public static boolean allowAlreadyPreloadedTips;
    /** Milliseconds the video splash waits before it releases its player (at least 500). */
    public static int releaseMediaPlayerDelay;

    private static String qqAccessToken;
    private static String wxAppId;
    private static String guid;
    private static String appVersion;
    private static boolean useOrderSkip;

    public static void setChid(int chid) {
        AdCoreSetting.setChid(String.valueOf(chid));
    }

    public static void setShowAdLog(boolean show) {
        SLog.setDebug(show);
    }

    public static void setNeedBlockSPA(int block) {
        AdCoreStore.getInstance().setSpaFlag(block);
    }

    public static void setQQAppid(String appId) {
        AdCoreStore.getInstance().setQqAppid(appId);
    }

    public static void updateQQ(String openId, String accessToken) {
        AdCoreStore.getInstance().setQqOpenid(openId);
        qqAccessToken = accessToken;
    }

    public static void updateWxOpenId(String openId) {
        AdCoreStore.getInstance().setWxUin(openId);
    }

    public static void setGuid(String id) {
        guid = id;
    }

    public static void setSplashServiceHandler(SplashServiceHandler handler) {
        AppAdCoreConfig.getInstance().setAdServiceHandler(handler);
    }

    public static void setUseOrderSkip(boolean use) {
        useOrderSkip = use;
    }

    public static void setWxAppId(String appId) {
        wxAppId = appId;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getGuid() {
        return guid;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}
