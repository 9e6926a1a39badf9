/*
 * Builds the fan sign-in request; its only parameter is the book id, appended after the
 * fandomTask/sign path.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 粉丝签到task
 */
public class FansSignInTask extends ReaderProtocolJSONTask {
    public FansSignInTask(ReaderTaskCallback callback, long bid) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "fandomTask/sign?bid=" + bid;
    }
}
