/*
 * Routes all logging to android.util.Log. The tag-and-message methods pass the caller's tag. The
 * save overloads ignore their flag and forward to the plain ones. The format-style methods log
 * under the fixed tag "Reader" after formatting.
 */
package com.qq.reader.common.monitor.debug;

import android.util.Log;

/**
 * 日志输出，统一走 android.util.Log
 */
public class Logger {

    private static final String DEFAULT_TAG = "Reader";

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * save: 需要留存的日志，同样写到系统日志
     */
    public static void d(String tag, String msg, boolean save) {
        d(tag, msg);
    }

    public static void i(String tag, String msg, boolean save) {
        i(tag, msg);
    }

    public static void w(String tag, String msg, boolean save) {
        w(tag, msg);
    }

    public static void e(String tag, String msg, boolean save) {
        e(tag, msg);
    }

    public static void debug(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(DEFAULT_TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(DEFAULT_TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(DEFAULT_TAG, format(format, args));
    }

    public static void logThrowable(Throwable t) {
        // The throwable's toString becomes the message, and its stack trace follows.
        Log.e(DEFAULT_TAG, String.valueOf(t), t);
    }

    private static String format(String format, Object... args) {
        // Without arguments the format string is logged as it is and never reaches String.format,
        // so a lone % in it cannot throw; a null format logs "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        return String.format(format, args);
    }
}
