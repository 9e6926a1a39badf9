/*
 * Builds a GET request that pays a reward to an author's answer on a question. The reward id picks
 * which reward is sent.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 送打赏
 */
public class QuestionSendRewardTask extends ReaderProtocolJSONTask {
    public QuestionSendRewardTask(ReaderTaskCallback callback, String questionId, int rewardId, long authorId) {
        super(callback);
        // For question q1, reward 3 and author 42, the path ends with
        // reward/pay?questionId=q1&rewardId=3&authorId=42.
        mUrl = AppConfig3.SERVER_URL + "nativepage/aqa/reward/pay?questionId=" + questionId + "&rewardId=" + rewardId + "&authorId=" + authorId;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
