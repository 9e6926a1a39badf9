/*
 * Builds the URL of an author's live-show detail request and passes the callback on to
 * ReaderProtocolJSONTask.
 */
package com.privedor.model.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/** Asks for an author's detail of the live show. */
public class AuthorDetailTask extends ReaderProtocolJSONTask {
    public AuthorDetailTask(ReaderTaskCallback callback, int livingStartYn, long userId, String indexId) {
        super(callback);
        // The user id goes straight after the base URL, so that constant must end with the key
        // that takes it; indexId is appended as given and must already be URL-safe.
        mUrl = AppConfig3.LIVE_AUTHOR_DETAIL_URL + userId + "&livingStartYn=" + livingStartYn + "&indexId=" + indexId;
    }
}
