/*
 * Stand-in for the Weibo SDK's share result listener (com.sina.weibo.sdk.share.WbShareCallback).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
