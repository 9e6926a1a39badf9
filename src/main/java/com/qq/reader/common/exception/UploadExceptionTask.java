/*
 * Sends an error-log body as a raw POST to AppConfig3.uploadUrl and reports back through the
 * listener given to the parent task.
 */
package com.qq.reader.common.exception;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

/**
 * 错误日志上传请求任务
 */
public class UploadExceptionTask extends ReaderProtocolTask {

    private String mBody;

    public UploadExceptionTask(ProtocolTaskListener listener,
                               String body) {
        super(listener);
        // The URL is fixed in the constructor, so every instance posts to the same address.
        mUrl = AppConfig3.uploadUrl;
        mBody = body;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestContent() {
        return mBody;
    }

    @Override
    public String getContentType() {
        // A binary content type, so the body string is sent as the request content without form
        // encoding.
        return "application/octet-stream";
    }

}
