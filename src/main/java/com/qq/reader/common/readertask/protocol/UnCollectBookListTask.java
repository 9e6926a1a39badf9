package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * The opposite of CollectBookListTask: takes a book list out of the user's collection.
 */
public class UnCollectBookListTask extends ReaderProtocolJSONTask {
    public UnCollectBookListTask(long bookSquareId, ReaderTaskCallback task) {
        super(task);
        this.mUrl = AppConfig3.BookStoreUrls.UNCOLLECT_BOOK_LIST_URL + bookSquareId;
    }
}
