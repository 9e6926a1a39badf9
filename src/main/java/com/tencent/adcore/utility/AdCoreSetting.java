package com.tencent.adcore.utility;

/**
 * Settings the host app gives the ad modules: its channel id at the ad server.
 */
public class AdCoreSetting {
    private static String chid = "0";

    public static String getChid() {
        return chid;
    }

    public static void setChid(String channelId) {
        chid = channelId;
    }
}
