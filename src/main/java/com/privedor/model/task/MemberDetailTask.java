/*
 * Builds the URL of a live-room member's detail request and passes the callback on to
 * ReaderProtocolJSONTask.
 */
package com.privedor.model.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/** Asks for a live room member's detail. */
public class MemberDetailTask extends ReaderProtocolJSONTask {
    public MemberDetailTask(ReaderTaskCallback callback, int livingStartYn, String memberId) {
        super(callback);
        // The member id goes straight after the base URL, so that URL must end with the key that
        // takes it.
        mUrl = AppConfig3.LIVE_MEMBER_DETAIL_URL + memberId + "&livingStartYn=" + livingStartYn;
    }
}
