/*
 * Builds a request to COLLECT_BOOK_LIST_URL with the book-square id as bsid, so id 15 gives the
 * URL followed by ?bsid=15.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class CollectBookListTask extends ReaderProtocolJSONTask {
    public CollectBookListTask(long bookSquareId, ReaderTaskCallback task) {
        super(task);
        this.mUrl = AppConfig3.BookStoreUrls.COLLECT_BOOK_LIST_URL + "?bsid=" + bookSquareId;
    }
}
