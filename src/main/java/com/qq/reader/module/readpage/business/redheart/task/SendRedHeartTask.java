/*
 * Builds a reader task whose URL is the fixed server prefix followed by bid and count parameters;
 * for book 42 and count 3 it appends "bid=42&count=3", and the callback goes to the base task.
 */
package com.qq.reader.module.readpage.business.redheart.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class SendRedHeartTask extends ReaderProtocolJSONTask {

    public SendRedHeartTask(long bookId, int count, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.Server.SEND_RED_HEART_URL + "bid=" + bookId + "&count=" + count;
    }
}
