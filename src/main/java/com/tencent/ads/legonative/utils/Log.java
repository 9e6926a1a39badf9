/*
 * Passes each LegoNative log call, with its tag, message and throwable, to the ad SDK's SLog at
 * the same level.
 */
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

    public static void e(String tag, Throwable t) {
        com.tencent.adcore.utility.SLog.e(tag, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        com.tencent.adcore.utility.SLog.e(tag, msg, t);
    }
}
