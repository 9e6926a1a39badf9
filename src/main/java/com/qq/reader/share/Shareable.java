/*
 * Declares a share status and takes a result string, a ShareInfo and a load listener.
 */
package com.qq.reader.share;

/**
 * 可分享的内容: 分享数据由服务器返回结果填入, 并报告当前的分享状态
 */
public interface Shareable {
    int getShareStatus();

    void loadShareData(String result, ShareInfo shareInfo, ShareInfo.ShareDataListener loadListener);
}
