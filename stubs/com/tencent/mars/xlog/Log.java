/*
 * Stand-in for Mars xlog (com.tencent.mars.xlog.Log), Tencent's native log library, which no registry
 * serves: writes through android.util.Log, which keeps no buffer to flush.
 */
package com.tencent.mars.xlog;

public class Log {
    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg == null ? "" : msg);
    }

    public static void appenderFlush(boolean isSync) {
    }
}
