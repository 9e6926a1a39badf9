package com.torratro.util;

import android.util.Log;

/**
 * The comic module's debug log. Messages go to android.util.Log at the level given, and only while
 * logging is on (off in release builds; see setEnabled).
 */
public class DebugLog {
    public static final String TAG = "TorraTro";

    public static final int LEVEL_DEV = Log.VERBOSE;
    public static final int LEVEL_DEBUG = Log.DEBUG;
    public static final int DEBUG = Log.DEBUG;
    public static final int DEBUG_LEVEL = Log.DEBUG;
    public static final int LEVEL_INFO = Log.INFO;

    private static volatile boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isLoggable() {
        return enabled;
    }

    public static void log(String tag, int level, String msg) {
        if (enabled) {
            Log.println(level, tag, String.valueOf(msg));
        }
    }

    /** A message under the tag, filed under a second tag (the module's TAG). */
    public static void log(String tag, String subTag, String msg) {
        log(tag, LEVEL_DEBUG, subTag + ": " + msg);
    }

    public static void logDetail(String tag, String subTag, String msg) {
        log(tag, LEVEL_DEV, subTag + ": " + msg);
    }

    public static void print(String tag, int level, String msg) {
        log(tag, level, msg);
    }

    public static void debug(String tag, int level, String msg) {
        log(tag, level, msg);
    }

    public static void info(String tag, int level, String msg) {
        log(tag, Math.max(level, LEVEL_INFO), msg);
    }
}
