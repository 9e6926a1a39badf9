/*
 * Sends a POST to AppConfig3.queryNewUrl. The body is the string given to the constructor, and the
 * two overrides supply the method and that body to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryNewTask extends ReaderProtocolJSONTask {
    public QueryNewTask(ReaderTaskCallback readerTaskCallback,String postContent) {
        super(readerTaskCallback);
        mFollowContent = postContent;
        mUrl = AppConfig3.queryNewUrl;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestContent() {
        return mFollowContent;
    }

    /**
     * Kept as given, with no copy or check, so a null body is returned as null.
     */
    private String mFollowContent;
}
