/*
 * Requests a media book's index by adid. The adid is appended as "adid=<adid>" directly after
 * AppConfig3.mediaBookIndexUrl, so that base must already end with its query separator.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryMediaBookIndexTask extends ReaderProtocolJSONTask {
    public QueryMediaBookIndexTask(ReaderTaskCallback readerTaskCallback,String adid) {
        super(readerTaskCallback);
        mUrl = AppConfig3.mediaBookIndexUrl + "adid=" + adid;
    }
}
