/*
 * A thin wrapper over android.util.Log that prints only while YWPushSDK's log-debug flag is on.
 */
package com.ixlefen.push.util;

import com.ixlefen.push.YWPushSDK;

public class Logger2 {

    private static final String TAG = "YWPush";

    public static void logDebug(String tag, String content) {
        if (YWPushSDK.isLogDebug()) {
            android.util.Log.d(tag, content);
        }
    }

    public static void logDebug(String content) {
        logDebug(TAG, content);
    }

    public static void logError(String tag, String content) {
        // Error logs obey the same debug flag as debug logs, so nothing is printed when it is off.
        if (YWPushSDK.isLogDebug()) {
            android.util.Log.e(tag, content);
        }
    }

    public static void logError(String content) {
        logError(TAG, content);
    }
}
