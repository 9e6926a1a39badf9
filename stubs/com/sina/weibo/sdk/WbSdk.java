/*
 * Stand-in for the Weibo SDK entry (com.sina.weibo.sdk.WbSdk), a sign-in and share service that no
 * registry serves: it keeps the app identity it is installed with.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        if (info == null) {
            throw new RuntimeException("please set right app info (appKey, redirect, scope)");
        }
        authInfo = info;
    }

    /** No Weibo client is ever installed here. */
    public static boolean isWbInstall(Context context) {
        return false;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
