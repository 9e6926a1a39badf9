/*
 * Exposes the login state, user id, id type and gender for a context, and lets callers start a
 * login from an activity or ask whether one is in progress.
 */
package com.torratro.support;

import android.app.Activity;
import android.content.Context;

import com.qq.ac.sdk.api.AcType;

public interface UserSession {
    void setLoginState(Context context, boolean loginState);
    boolean isLoggedIn(Context context);
    String getUserId(Context context);
    AcType.UidType getUidType(Context context);
    AcType.Gender getGender(Context context);
    boolean isLoginInProgress();
    void startLogin(Activity activity);
}
