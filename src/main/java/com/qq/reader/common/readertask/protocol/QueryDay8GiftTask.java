/*
 * Requests the day-8 gift data from the fixed AppConfig3.day8GiftUrl, passing the callback on to
 * the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryDay8GiftTask extends ReaderProtocolJSONTask {
    public QueryDay8GiftTask(ReaderTaskCallback readerTaskCallback) {
        super(readerTaskCallback);
        mUrl = AppConfig3.day8GiftUrl;
    }
}
