package com.qq.downloader;

import android.util.Log;

/**
 * The GDT app-download module's log.
 */
public class GdtLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
