package com.qq.reader.common.offline;

import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

/**
 * Downloads the offline package (a zip) from the address that the version file names.
 */
public class OfflineDownloadTask extends ReaderProtocolTask {

    public OfflineDownloadTask(ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
