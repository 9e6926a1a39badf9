package com.qq.reader.appconfig;

/**
 * The server bases named by the internal-book and offline-package tasks.
 */
public class ServerConfig {
    public static String SERVER_URL = AppConfig3.SERVER_URL;
    public static String serverUrl = AppConfig3.SERVER_ROOT + "offline";
}
