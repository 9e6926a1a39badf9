/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent), a sign-in service that no registry
 * serves. It keeps the token and open id it is given; a new QQ sign-in can't be made here, so login
 * answers with an error at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    public static final int ERROR_NOT_AVAILABLE = -6;

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    /** expiresIn is the token's lifetime in seconds, as QQ hands it out. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ sign-in is not available", null));
        }
        return ERROR_NOT_AVAILABLE;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    /** QQ can't be opened here, so a share answers with an error at once. */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ share is not available", null));
        }
    }

    public void shareToQzone(Activity activity, android.os.Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    /** No QQ screen is ever started, so no result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
