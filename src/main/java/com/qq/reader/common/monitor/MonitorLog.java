/*
 * Thin aliases over Logger: log writes at info level, d and debug at debug level, and e, error and
 * logError at error level, with the three-argument forms passing their throwable along.
 */
package com.qq.reader.common.monitor;

import com.qq.reader.common.monitor.debug.Logger;

/**
 * 监控日志：带标签的运行日志
 */
public class MonitorLog {

    public static void log(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Logger.e(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Logger.e(tag, msg, tr);
    }
}
