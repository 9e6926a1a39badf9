/*
 * Wraps android.util.Log; String.valueOf writes a null message as the text "null".
 */
package com.qq.reader.liveshow.utils;

import android.util.Log;

/**
 * The live show's log.
 */
public class SxbLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
