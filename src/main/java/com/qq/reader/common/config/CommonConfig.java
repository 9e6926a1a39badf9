package com.qq.reader.common.config;

/**
 * The app's settings under the name the web services, pages and HTTP client use.
 */
public class CommonConfig extends com.qq.reader.appconfig.AppConfig {
}
