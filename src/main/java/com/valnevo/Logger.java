/*
 * Writes debug messages under one fixed tag; a null message is logged as the text null.
 */
package com.valnevo;

import android.util.Log;

/**
 * The plugin framework's log.
 */
public class Logger {
    private static final String TAG = "DLPlugin";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
