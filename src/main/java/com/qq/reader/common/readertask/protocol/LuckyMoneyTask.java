/*
 * Calls the lucky-money endpoint with num sent as the m query parameter, so 5 gives ?m=5, and
 * reports the reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class LuckyMoneyTask extends ReaderProtocolJSONTask {

    public LuckyMoneyTask(ReaderTaskCallback listener, int num) {
        super(listener);
        mUrl = AppConfig3.LUCKY_MONEY_URL + "?m=" + num;
        setFailedType(1, 1);
    }
}
