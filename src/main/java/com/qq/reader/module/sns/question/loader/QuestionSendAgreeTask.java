/*
 * Builds a GET request that agrees with an author's answer to a question. The question id and the
 * author id both go in the query string.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 赞同大家的回答
 */
public class QuestionSendAgreeTask extends ReaderProtocolJSONTask {
    public QuestionSendAgreeTask(ReaderTaskCallback callback, String questionId, long authorId) {
        super(callback);
        // For question id q1 and author 42, the path ends with agree?questionId=q1&authorId=42.
        mUrl = AppConfig3.SERVER_URL + "nativepage/aqa/agree?questionId=" + questionId + "&authorId=" + authorId;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
