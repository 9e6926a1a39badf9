/*
 * Builds the fan page's today-status request from the configured status URL and the book id.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 粉丝主页今日状态调用task
 */
public class FansTodayStatusTask extends ReaderProtocolJSONTask{
    /**
     * @param callback
     * @param bid
     * @param bookType
     */
    public FansTodayStatusTask(ReaderTaskCallback callback,  long bid, int bookType) {
        super(callback);
        mUrl = AppConfig3.MedalUrls.TODAY_STATUS_URL + "?bid=" + bid;
        // Only bookType 9 adds &isComic=1; every other type sends the bid alone.
        if (bookType == 9) {
            mUrl = mUrl + "&isComic=1";
        }
    }
}
