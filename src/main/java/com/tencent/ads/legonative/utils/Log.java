package com.tencent.ads.legonative.utils;

/** The LegoNative log, on the ad SDK's own (SLog). */
public class Log {
    public static void d(String tag, String msg) {
        com.tencent.adcore.utility.SLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.tencent.adcore.utility.SLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.tencent.adcore.utility.SLog.w(tag, msg);
    }
}
