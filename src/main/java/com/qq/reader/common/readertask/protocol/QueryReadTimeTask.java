/*
 * Requests reading time from AppConfig3.readTimeUrl, optionally asking for color data as well.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryReadTimeTask extends ReaderProtocolJSONTask {
    public QueryReadTimeTask(ReaderTaskCallback readerTaskCallback, boolean loadColor) {
        super(readerTaskCallback);
        mUrl = AppConfig3.readTimeUrl;
        // With loadColor true, "?loadColor=1" becomes the first query parameter; with false, the
        // base URL is sent unchanged.
        if (loadColor) {
            mUrl += "?loadColor=1";
        }
    }
}
