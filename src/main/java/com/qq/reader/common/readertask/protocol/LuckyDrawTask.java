/*
 * Sends the check-in lottery request by POST to the base protocol URL followed by
 * "checkinlottery", and passes the reply to the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * <b>功能：</b>幸运抽奖 <br>
 */
public class LuckyDrawTask extends ReaderProtocolJSONTask {
    public LuckyDrawTask(ReaderTaskCallback listener) {
        super(listener);
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig3.PROTOCOL_BASE_URL);
        sb.append("checkinlottery");
        mUrl = sb.toString();
    }

    /**
     * POST is returned every time for this endpoint.
     */
    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
