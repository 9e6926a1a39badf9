/*
 * Builds the coupon entry request address with bid as its only query parameter; bid is
 * concatenated as given, so a null becomes the text "null".
 */
package com.qq.reader.module.comic.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class CouponEntryTask extends ReaderProtocolJSONTask{

    public CouponEntryTask(ReaderTaskCallback callback, String bid) {
        super(callback);
        mUrl = AppConfig3.ComicConfig.couponEntryUrl + "?bid=" + bid;
    }
}
