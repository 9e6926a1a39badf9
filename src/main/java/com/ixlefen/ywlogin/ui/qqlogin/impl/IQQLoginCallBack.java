/*
 * Receives QQ quick-login and ticket-refresh results: start, success or error.
 */
package com.ixlefen.ywlogin.ui.qqlogin.impl;

public interface IQQLoginCallBack {
    void onStart();

    void onSuccess(String uin, String t133);

    void onError(String errMsg, int code);
}
