/*
 * Builds the gift use request: giftId and bid are strings placed into the query exactly as given,
 * after the fandom/useGift path.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 *  粉丝礼物使用调用task
 */
public class FansGiftUseTask extends ReaderProtocolJSONTask {

    public FansGiftUseTask(String bid, String giftId, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "fandom/useGift?giftId=" + giftId + "&bid=" + bid;
    }
}
