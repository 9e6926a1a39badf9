/*
 * Builds the fan ranking replace request with type, book id and bqq in the query. type is inserted
 * exactly as given, while bid and bqq are longs printed in decimal.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 排行榜挑战粉丝PKtask
 */
public class FansRankPkTask extends ReaderProtocolJSONTask {
    /**
     * 排行榜挑战粉丝PKtask
     * 
     * @param callback
     * @param bid
     */
    public FansRankPkTask(long bid, long bqq, String type, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "fansrank/replace?type=" + type + "&bid="
                + bid + "&bqq=" + bqq;

    }
}
