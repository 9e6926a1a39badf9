/*
 * Sets up a JSON protocol task that queries the selected tags: the constructor fixes the address,
 * and the two overrides make the request a GET that requires login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QuerySelectedTagTask extends ReaderProtocolJSONTask {

    public QuerySelectedTagTask(ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.QUERY_SELECTED_TAG_URL;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
