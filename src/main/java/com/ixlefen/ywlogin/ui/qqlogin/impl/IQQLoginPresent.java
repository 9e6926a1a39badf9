/*
 * Drives QQ quick login: starts the request, completes it from activity result data, refreshes
 * tickets without a password, and releases the callback.
 */
package com.ixlefen.ywlogin.ui.qqlogin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IQQLoginPresent {
    void sendLoginRequest(Activity activity, String uin, IQQLoginCallBack iQQLoginCallBack);

    void loginByQQ(Context context, Intent data, IQQLoginCallBack iQQLoginCallBack);

    void getStWithoutPasswd(String uin, IQQLoginCallBack iQQLoginCallBack);

    void onDestroy();
}
