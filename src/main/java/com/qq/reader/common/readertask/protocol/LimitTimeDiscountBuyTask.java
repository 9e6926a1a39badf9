/*
 * Buys a book under a time-limited discount by sending its bid to the limited-buy URL, and passes
 * the result to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/***
 * 
 * 限时折扣购买
 * 
 */
public class LimitTimeDiscountBuyTask extends ReaderProtocolJSONTask {

    public LimitTimeDiscountBuyTask(String bid, ReaderTaskCallback listener) {
        super(listener);
        mUrl = AppConfig3.LIMIT_TIME_BUY_URL + "?bid=" + bid;
    }

}
