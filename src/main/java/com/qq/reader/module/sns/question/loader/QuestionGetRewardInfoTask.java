/*
 * Builds a GET request for a question's reward info. The question id is added to the query string
 * exactly as given.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QuestionGetRewardInfoTask extends ReaderProtocolJSONTask {
    public QuestionGetRewardInfoTask(ReaderTaskCallback callback, String questionId) {
        super(callback);
        // For question id q1, the path ends with reward/info?questionId=q1.
        mUrl = AppConfig3.SERVER_URL + "nativepage/aqa/reward/info?questionId=" + questionId;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
