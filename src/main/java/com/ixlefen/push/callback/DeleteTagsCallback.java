/*
 * Reports that deleting tags succeeded, or the failure's code and message.
 */
package com.ixlefen.push.callback;

public interface DeleteTagsCallback {
    void onSuccess();

    void onFail(int code, String message);
}
