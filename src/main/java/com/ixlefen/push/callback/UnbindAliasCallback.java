/*
 * Reports that unbinding an alias succeeded, or the failure's code and message.
 */
package com.ixlefen.push.callback;

public interface UnbindAliasCallback {
    void onSuccess();

    void onFail(int code, String message);
}
