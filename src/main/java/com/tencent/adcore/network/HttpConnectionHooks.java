package com.tencent.adcore.network;

import com.tencent.adcore.service.CookieManager2;

import java.net.HttpURLConnection;

/**
 * Called around each HTTP request of the ad modules: before it is sent the ad cookie store is put
 * in place (the connection then sends its cookies), and after the answer the cookies it set are
 * written out.
 */
public class HttpConnectionHooks {
    public static void beforeRequest(String url, HttpURLConnection conn) {
        CookieManager2.getInstance().initCookie();
    }

    public static void afterResponse(String url, HttpURLConnection conn) {
        CookieManager2.getInstance().syncCookies();
    }
}
