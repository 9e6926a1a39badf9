/*
 * Wraps android.util.Log for the ad modules: untagged calls use "AdCore", tagged ones pass the
 * caller's tag, and every log call writes whatever the debug flag. Only toast checks debug, and it
 * shows through the main thread by way of AdCoreUtils.
 */
package com.tencent.adcore.utility;

import android.util.Log;
import android.widget.Toast;

/**
 * The ad modules' log: everything goes to android.util.Log under the "AdCore" tag unless a tag is
 * given. Toasts are for debugging and show only while debug is on.
 */
public class SLog {
    private static final String TAG = "AdCore";
    /**
     * Off by default; only toast reads it, at the time of each call.
     */
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log always gets a string.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable's own text serves as the message, and its stack trace is logged with it.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void toast(final String msg) {
        // Also skipped before AdCoreUtils.init, when there is no context to make the Toast with.
        if (debug && AdCoreUtils.CONTEXT != null) {
            // Posted with no delay to the main thread, where the Toast is made and shown, so
            // callers may be on any thread.
            AdCoreUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AdCoreUtils.CONTEXT, msg, Toast.LENGTH_SHORT).show();
                }
            }, 0L);
        }
    }
}
