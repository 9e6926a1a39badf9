/*
 * Buys a book under a time-limited free offer through the same URL constant as the discount
 * purchase; only the extra seckillType=1 parameter sets it apart.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/***
 * 限时免费购买
 */
public class LimitTimeFreeBuyTask extends ReaderProtocolJSONTask {

    public LimitTimeFreeBuyTask(String bid, ReaderTaskCallback listener) {
        super(listener);
        mUrl = AppConfig3.LIMIT_TIME_BUY_URL + "?bid=" + bid + "&seckillType=1";
    }

}
