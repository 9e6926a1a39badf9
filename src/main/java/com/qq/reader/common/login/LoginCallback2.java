package com.qq.reader.common.login;

/**
 * Runs once a login a screen asked for has ended; result 1 is a login, other values a failure or
 * a cancel.
 */
public interface LoginCallback2 {

    void onLoginResult(int result);
}
