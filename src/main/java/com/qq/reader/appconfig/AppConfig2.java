package com.qq.reader.appconfig;

/**
 * Build flags: debug output, the test server environment and the switches that depend on them.
 * All are off in this build.
 */
public class AppConfig2 {
    public static boolean isDebug = false;
    public static boolean DEBUG = false;
    public static boolean LOG_ENABLED = false;
    public static boolean isTestEnvironment = false;
    public static boolean enabled = false;
}
