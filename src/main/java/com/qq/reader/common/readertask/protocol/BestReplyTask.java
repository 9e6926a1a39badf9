/*
 * Marks a reply as a featured comment, or clears the mark, through a GET-style URL task that needs
 * login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * 设为精评
 * 
 */
public class BestReplyTask extends ReaderProtocolJSONTask
{
    public BestReplyTask(String bid, String replyid, int top, int ctype)
    {
        // top is sent as given, so the caller's value picks set or clear.
        mUrl = AppConfig3.bestReplyUrl + "bid=" + bid + "&replyid="
                + replyid + "&top=" + top + "&ctype=" + ctype;
        
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }
}
