/*
 * Asks the server to clear the "NEW" mark in the top corner of one card, and passes the reply to
 * the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 去掉卡片右上角的“NEW”标志
 * 
 */

public class KapaiDeleteNewCornerSignTask extends ReaderProtocolJSONTask {
    public KapaiDeleteNewCornerSignTask(ReaderTaskCallback listener, int cardId) {
        super(listener);
        // A "?" is added before the parameter, so card 7 gives the base URL followed by ?cardId=7.
        mUrl = AppConfig3.KAPAI_DELETE_NEW_SIGN_URL + "?cardId=" + cardId;
    }
}
