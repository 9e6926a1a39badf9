/*
 * Asks the book server to rent the book with the given id.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class RentBookTask extends ReaderProtocolJSONTask {

    public RentBookTask(ReaderTaskCallback callback, long bookId) {
        super(callback);
        // rentBook is appended directly, so BOOK_SERVER_URL must end in a separator; id 42 gives
        // ...rentBook?bid=42.
        mUrl = AppConfig3.BOOK_SERVER_URL + "rentBook?bid=" + bookId;
    }

}
