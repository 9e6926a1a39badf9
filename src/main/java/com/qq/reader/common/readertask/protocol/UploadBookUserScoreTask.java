/*
 * Puts the book id and the float score into the query of userScoreUrl, adding the "?" itself, and
 * needs a login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Sends the score the user gives a book.
 */
public class UploadBookUserScoreTask extends ReaderProtocolJSONTask {

    public UploadBookUserScoreTask(long bookId, float score, ReaderTaskCallback callback) {
        super(callback);
        // The float is written with Java's float-to-text form, so a score of 4 is sent as 4.0.
        mUrl = AppConfig3.userScoreUrl + "?bid=" + bookId + "&score=" + score;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
