/*
 * Queries the rent info for one book from the book server.
 */
package com.qq.reader.common.readertask.protocol;

import android.util.Log;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class RentBookQueryTask extends ReaderProtocolJSONTask {

    public RentBookQueryTask(ReaderTaskCallback callback, long bookId) {
        super(callback);
        mUrl = AppConfig3.BOOK_SERVER_URL + "getRentInfo?bid=" + bookId;
        // Logs the full address at error level on each construction, so the book id shows in the
        // log.
        Log.e("RentBookQueryTask url", mUrl);
    }

}
