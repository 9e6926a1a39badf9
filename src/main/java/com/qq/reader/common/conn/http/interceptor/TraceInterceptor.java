/*
 * Times each request through the rest of the interceptor chain and logs its URL with the elapsed
 * milliseconds under the HttpTrace tag.
 */
package com.qq.reader.common.conn.http.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When HttpDebugFlags.logEnabled: logs how long each request took.
 */
public class TraceInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The clock starts before proceed, so the time includes the later interceptors and the
        // network. A request that throws is never logged.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Log.d("HttpTrace", request.url() + " " + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
