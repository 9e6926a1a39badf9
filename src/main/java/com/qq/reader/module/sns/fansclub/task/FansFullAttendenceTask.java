/*
 * Builds the full-attendance reward request by appending the book id, as the only query parameter,
 * to the configured full-attendance URL; the callback goes to the base task.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 粉丝全勤奖领取任务
 */
public class FansFullAttendenceTask extends ReaderProtocolJSONTask {
    /**
     * 粉丝全勤奖领取任务
     * 
     * @param callback
     * @param bid
     */
    public FansFullAttendenceTask(ReaderTaskCallback callback, long bid) {
        super(callback);
        mUrl = AppConfig3.MedalUrls.FULL_ATTENDANCE_URL + "?bid="
                + bid;
    }

}
