package com.qq.downloader;

import org.json.JSONObject;

/**
 * Hands a result of GdtApkDownloadJsPlugin back to the page's JavaScript function of that name.
 */
public interface GdtJsCallback {
    void callback(String callbackName, JSONObject result);
}
