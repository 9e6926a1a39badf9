/*
 * Sends messages to the Android log under one tag at debug, info, warn or error level, each
 * prefixed by formatMessage with the calling code's file, line and thread.
 */
package com.qq.e.downloader.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class Logger {

    public static void debug(String message, Object... params) {
        Log.d("gdt_module_downloader", formatMessage(message, params));
    }

    public static void info(String message, Object... params) {
        Log.i("gdt_module_downloader", formatMessage(message, params));
    }

    public static void warn(String message, Object... params) {
        Log.w("gdt_module_downloader", formatMessage(message, params));
    }

    public static void error(String message, Object... params) {
        Log.e("gdt_module_downloader", formatMessage(message, params));
    }

    // Prefixes the message with the caller's source position and thread.
    private static String formatMessage(String message, Object... params) {
        String trace = null;
        // A null or empty message is returned unchanged, without formatting or prefix.
        if (!TextUtils.isEmpty(message)) {
            // The message is treated as a String.format pattern only when arguments are passed.
            // Arguments the pattern does not use are ignored, as with the exception createTable
            // passes to warn.
            if (params != null && params.length > 0) {
                message = String.format(Locale.getDefault(), message, params);
            }

            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements != null) {
                // getStackTrace lists the innermost frame first. Skipping native frames, Thread
                // frames (getStackTrace itself) and Logger's own frames leaves the first frame of
                // the code that called Logger.
                for (StackTraceElement e : elements) {
                    if (e.isNativeMethod()) {
                        continue;
                    }
                    if (e.getClassName().equals(Thread.class.getName())) {
                        continue;
                    }
                    if (e.getClassName().equals(Logger.class.getName())) {
                        continue;
                    }
                    // Builds a prefix of the form "(Caller.java:N)[threadName(threadId)]", which
                    // is joined to the message with " - ".
                    trace = "(" + e.getFileName() + ":" + e.getLineNumber() + ")["
                            + Thread.currentThread().getName() + "("
                            + Thread.currentThread().getId() + ")]";
                    break;
                }
            }

            if (trace != null) {
                message = trace + " - " + message;
            }
        }
        return message;
    }

    /**
     * Logs the full stack trace at error level, without the caller prefix.
     */
    public static void logThrowable(Throwable throwable){
        Log.e("gdt_module_downloader",Log.getStackTraceString(throwable));
    }
}
