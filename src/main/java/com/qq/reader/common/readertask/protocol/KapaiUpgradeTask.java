/*
 * Requests that coins be combined into the given card by sending cardId as the query parameter,
 * for example ?cardId=3, and passes the reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 硬币合成卡牌接口
 * 
 */

public class KapaiUpgradeTask extends ReaderProtocolJSONTask {

    public KapaiUpgradeTask(int cardId, ReaderTaskCallback listener) {
        super(listener);
        mUrl = AppConfig3.KAPAI_UPGRADE_URL + "?cardId=" + cardId;
    }

}
