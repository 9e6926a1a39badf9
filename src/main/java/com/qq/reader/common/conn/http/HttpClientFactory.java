/*
 * Keeps one base OkHttp client with 20 s connect and 25 s read timeouts plus RequestInterceptor,
 * and derives per-call clients from it. Clients made through newBuilder share the base client's
 * connection pool and dispatcher, so building one per request stays cheap.
 */
package com.qq.reader.common.conn.http;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.qq.reader.common.conn.http.interceptor.DebugInterceptor;
import com.qq.reader.common.conn.http.interceptor.RequestInterceptor;
import com.qq.reader.common.conn.http.interceptor.TraceInterceptor;
import com.qq.reader.common.config.CommonConfig;

public class HttpClientFactory {
    private static OkHttpClient client = null;

    static {
        client = new OkHttpClient.Builder().connectTimeout(20000, TimeUnit.MILLISECONDS).readTimeout(25000, TimeUnit.MILLISECONDS).addInterceptor(new RequestInterceptor()).build();
    }

    public static OkHttpClient.Builder newBuilder() {
        return client.newBuilder();
    }

    /**
     * Application interceptors run in the order they were added: RequestInterceptor from the base
     * first, then the given list, then DebugInterceptor and TraceInterceptor when their flags are
     * set. Null lists are skipped.
     */
    public static OkHttpClient buildClient(List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        OkHttpClient.Builder newBuilder = client.newBuilder();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                newBuilder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null) {
            for (Interceptor interceptor : networkInterceptors) {
                newBuilder.addNetworkInterceptor(interceptor);
            }
        }
        if (CommonConfig.debugMode) {
            newBuilder.addInterceptor(new DebugInterceptor());
        }
        if (HttpDebugFlags.logEnabled) {
            newBuilder.addInterceptor(new TraceInterceptor());
        }
        return newBuilder.build();
    }
}
