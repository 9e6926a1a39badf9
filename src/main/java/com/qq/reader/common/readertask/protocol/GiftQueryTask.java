/*
 * Requests the check-in gift list by POST to the base protocol URL followed by "checkingiftlist",
 * and hands the reply to the listener given to the superclass.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * <b>功能：</b>签到礼品列表查询 <br>
 */
public class GiftQueryTask extends ReaderProtocolJSONTask {
    public GiftQueryTask(ReaderTaskCallback listener) {
        super(listener);
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig3.PROTOCOL_BASE_URL);
        sb.append("checkingiftlist");
        mUrl = sb.toString();
    }

    /**
     * Returns POST every time, so this endpoint is always requested with POST.
     */
    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
