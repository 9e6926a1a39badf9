/*
 * Sets a fixed URL and a body built by wrapJsonData, and switches the method to POST so that the
 * body is sent.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Posts the user's new signature as { "content": signature }.
 */
public class UserCenterEditSignatureTask extends ReaderProtocolJSONTask {
    public UserCenterEditSignatureTask(ReaderTaskCallback task, String signature) {
        super(task);
        this.mUrl = AppConfig3.EDIT_SIGNATURE_URL;
        // The body is fixed when the task is built, so a changed signature needs a new task.
        this.mRequest = wrapJsonData(signature);
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
