/*
 * Static helpers that apply header maps to request builders and get clients from the header
 * provider reached through AppManager.
 */
package com.torratro.downloader.progress;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.torratro.manager.AppManager;

public class RequestHeaders {

    public static void setHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        // Replaces every header already on the builder rather than adding to it.
        requestBuilder.headers(Headers.of(headers));
    }

    public static void setDefaultHeaders(Request.Builder requestBuilder) {
        try {
            Map<String, String> headers = AppManager.getInstance().getAppComponent()
                    .getNetComponent().getHeaderProvider().getDefaultHeaders();
            setHeaders(requestBuilder, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static OkHttpClient createClient(ClientOptions options) {
        return AppManager.getInstance().getAppComponent().getNetComponent().getHeaderProvider()
                .createClient(options);
    }
}
