/*
 * Builds the request address for collecting a coupon gift. The constructor appends pid and bid
 * only when they are non-empty, each followed by "&", and always ends with giftType, storing the
 * result in the inherited mUrl for the base JSON task.
 */
package com.qq.reader.module.comic.task;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 领取优惠券
 */

public class CouponCollectTask extends ReaderProtocolJSONTask {

    public CouponCollectTask(ReaderTaskCallback readerTaskCallback, String pid, String bid, int giftType) {
        super(readerTaskCallback);

        StringBuilder builder = new StringBuilder(AppConfig3.ComicConfig.couponCollectUrl);
        builder.append("?");
        // For example, pid "p1", an empty bid and giftType 2 give couponCollectUrl +
        // "?pid=p1&giftType=2".
        if(!TextUtils.isEmpty(pid)){
            builder.append("pid=").append(pid).append("&");
        }
        if(!TextUtils.isEmpty(bid)){
            builder.append("bid=").append(bid).append("&");
        }
        builder.append("giftType=").append(giftType);

        mUrl = builder.toString();
    }
}
