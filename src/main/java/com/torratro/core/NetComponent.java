package com.torratro.core;

import com.torratro.support.HttpClientProvider;

/**
 * The comic module's network: the app's HTTP clients and the headers every request carries.
 */
public class NetComponent {
    private final HttpClientProvider headerProvider;

    public NetComponent(HttpClientProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public HttpClientProvider getHeaderProvider() {
        return headerProvider;
    }
}
