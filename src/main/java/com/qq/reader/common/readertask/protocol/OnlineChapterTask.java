/*
 * Fetches chapter data for a book by filling ONLINE_CHAPTER_URL_FORMAT with the book id, the fixed
 * values -1 and 0, the start chapter id and the count, in that order.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class OnlineChapterTask extends ReaderProtocolJSONTask {
    public OnlineChapterTask(ReaderTaskCallback callback, String bookid, long startCid, long count) {
        super(callback);
        this.mUrl = String.format(AppConfig3.ONLINE_CHAPTER_URL_FORMAT, bookid, Integer.valueOf(-1), Integer.valueOf(0), Long.valueOf(startCid), Long.valueOf(count));
    }
}
