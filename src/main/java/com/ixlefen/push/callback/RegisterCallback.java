/*
 * Reports a registration's token on success, or the failure's code and message.
 */
package com.ixlefen.push.callback;

public interface RegisterCallback {
    void onSuccess(String token);

    void onFail(int code, String message);
}
