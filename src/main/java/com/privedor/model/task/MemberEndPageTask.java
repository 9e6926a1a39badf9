package com.privedor.model.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/** Asks for a viewer's end page of a live show. */
public class MemberEndPageTask extends ReaderProtocolJSONTask {
    public MemberEndPageTask(ReaderTaskCallback callback, int liveId) {
        super(callback);
        mUrl = AppConfig3.LIVE_MEMBER_END_PAGE_URL + liveId;
    }
}
