package com.privedor.model.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/** Asks for the host's end page of a live show. */
public class HostEndPageTask extends ReaderProtocolJSONTask {
    public HostEndPageTask(ReaderTaskCallback callback, int liveId) {
        super(callback);
        mUrl = AppConfig3.LIVE_HOST_END_PAGE_URL + liveId;
    }
}
