package com.torratro.downloader.progress;

import okhttp3.Interceptor;

/**
 * What a caller adds to the client made for its requests: an interceptor of its own.
 */
public interface ClientOptions extends Interceptor {
}
