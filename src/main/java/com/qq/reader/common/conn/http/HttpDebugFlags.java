/*
 * Holds the trace-logging switch HttpClientFactory reads; static initialisation sets it false.
 */
package com.qq.reader.common.conn.http;

public class HttpDebugFlags {
    private static boolean debug = false;
    public static boolean logEnabled;

    static {
        if (debug) {
        }
        logEnabled = false;
    }
}
