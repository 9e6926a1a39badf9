package com.qq.reader.common.conn.http.interceptor;

import com.qq.reader.common.conn.http.HttpHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * First in every client's chain: counts the requests sent since HttpHelper.startTime.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        synchronized (HttpHelper.class) {
            HttpHelper.requestCount++;
        }
        return chain.proceed(chain.request());
    }
}
