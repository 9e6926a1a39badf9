package com.qq.reader.common.readertask.ordinal;

/**
 * The URL and listener a protocol task is built from.
 */
public class ReaderTaskParams {

    private String mUrl;
    private ReaderNetTaskListener mListener;

    public ReaderTaskParams(String url, ReaderNetTaskListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public ReaderNetTaskListener getListener() {
        return mListener;
    }
}
