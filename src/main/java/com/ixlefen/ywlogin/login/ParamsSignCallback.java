package com.ixlefen.ywlogin.login;

import android.content.ContentValues;

import okhttp3.Request;

/**
 * Set by the app (YWLogin.setParamsSignCallback) to add its own signature to each request, and told
 * how far the server's clock is from the device's.
 */
public interface ParamsSignCallback {

    void signParams(boolean isPost, Request.Builder builder, String url, ContentValues values);

    void saveServerTimeOffset(long offset);
}
