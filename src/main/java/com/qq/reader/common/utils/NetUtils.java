/*
 * Decides whether text is an http or https address, and whether such an address lies outside the
 * app's server root; the other checks each defer to isValidUrl.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * 地址判断
 */
public class NetUtils {

    /**
     * http 或 https 地址
     */
    public static boolean isValidUrl(String url) {
        // Null or empty text returns false before trim is reached; trimming lets surrounding
        // spaces pass.
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url.trim());
    }

    public static boolean isUrl(String url) {
        return isValidUrl(url);
    }

    public static boolean isNetworkUrl(String url) {
        return isValidUrl(url);
    }

    /**
     * 不属于应用服务器的网络地址
     */
    public static boolean isExternalUrl(String url) {
        // A plain prefix test on the trimmed text.
        return isValidUrl(url) && !url.trim().startsWith(com.qq.reader.appconfig.AppConfig3.SERVER_ROOT);
    }
}
