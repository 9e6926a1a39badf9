/*
 * Reports that binding an alias succeeded, or the failure's code and message.
 */
package com.ixlefen.push.callback;

public interface BindAliasCallback {
    void onSuccess();

    void onFail(int code, String message);
}
