/*
 * Requests a media book's details by putting adid into the single placeholder of
 * AppConfig3.mediaBookInfoUrl with String.format, passing the callback on to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryMediaBookInfoTask extends ReaderProtocolJSONTask {
    public QueryMediaBookInfoTask(ReaderTaskCallback readerTaskCallback,String adid) {
        super(readerTaskCallback);
        mUrl = String.format(AppConfig3.mediaBookInfoUrl,adid);
    }
}
