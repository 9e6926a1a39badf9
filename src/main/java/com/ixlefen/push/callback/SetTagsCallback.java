/*
 * Reports that setting tags succeeded, or the failure's code and message.
 */
package com.ixlefen.push.callback;

public interface SetTagsCallback {
    void onSuccess();

    void onFail(int code, String message);
}
