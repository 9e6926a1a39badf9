/*
 * Holds the address a network task requests; ReaderProtocolTask keys and compares tasks by it.
 */
package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.readertask.ReaderTask;

/**
 * Network work.
 */
public abstract class ReaderNetTask extends ReaderTask {

    protected String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
