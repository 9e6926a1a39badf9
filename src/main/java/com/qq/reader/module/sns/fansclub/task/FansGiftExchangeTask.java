/*
 * Builds the gift exchange request: giftId and bid are strings placed into the query exactly as
 * given, after the fandom/exchangeGift path.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 粉丝礼物兑换调用task
 */
public class FansGiftExchangeTask extends ReaderProtocolJSONTask {
    public FansGiftExchangeTask(String bid, String giftId, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "fandom/exchangeGift?giftId=" + giftId + "&bid=" + bid;
    }
}
