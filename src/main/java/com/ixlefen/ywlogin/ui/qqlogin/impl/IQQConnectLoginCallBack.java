/*
 * Receives the outcome of a QQ Connect login from QQConnectLoginHelper.
 */
package com.ixlefen.ywlogin.ui.qqlogin.impl;

public interface IQQConnectLoginCallBack {
    void onError(int code, String msg);
    void onCancel();
    void onSuccess(String accessToken, String expires, String openId);
}
