package com.qq.reader.appconfig;

/**
 * The common parameters added to web page links.
 */
public class UrlConfig extends AppConfig3 {
}
