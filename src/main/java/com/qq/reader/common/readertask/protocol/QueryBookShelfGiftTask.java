/*
 * Requests the bookshelf gift data from the fixed AppConfig3.bookShelfGiftUrl with no parameters,
 * and hands the callback to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryBookShelfGiftTask extends ReaderProtocolJSONTask {
    public QueryBookShelfGiftTask(ReaderTaskCallback readerTaskCallback) {
        super(readerTaskCallback);
        mUrl = AppConfig3.bookShelfGiftUrl;
    }
}
