/*
 * Supplies OkHttp clients to the comic support library from one shared base client with a 15 s
 * connect and 30 s read timeout. Its default headers come from the app's common request
 * parameters. createCachingClient adds nothing to createClient and returns the same kind of
 * client.
 */
package com.qq.reader.module.comic.inject;

import com.qq.reader.cservice.RequestParamsThread;
import com.torratro.support.HttpClientProvider;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP clients for the comic module; its requests carry the login's headers, as the app's own do.
 */
public class ComicHttpClientProvider implements HttpClientProvider {
    /**
     * Built once per provider; every client created from it shares its timeouts, and newBuilder
     * also shares its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build();

    @Override
    public OkHttpClient createClient(Interceptor interceptor) {
        // A null interceptor returns the shared base instance itself; otherwise a new derived
        // client with that one interceptor added is returned.
        return interceptor == null ? client : client.newBuilder().addInterceptor(interceptor).build();
    }

    @Override
    public HashMap<String, String> getDefaultHeaders() {
        return RequestParamsThread.commonParams();
    }

    @Override
    public OkHttpClient createCachingClient(Interceptor interceptor) {
        return createClient(interceptor);
    }
}
