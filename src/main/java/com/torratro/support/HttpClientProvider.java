/*
 * Supplies OkHttp clients built around a given Interceptor, a caching variant, and default request
 * headers.
 */
package com.torratro.support;

import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface HttpClientProvider {
    OkHttpClient createClient(Interceptor interceptor);
    HashMap<String, String> getDefaultHeaders();

    OkHttpClient createCachingClient(Interceptor interceptor);
}
