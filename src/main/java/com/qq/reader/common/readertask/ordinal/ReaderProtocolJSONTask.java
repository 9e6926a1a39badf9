package com.qq.reader.common.readertask.ordinal;

/**
 * A protocol task whose answer is JSON text for a ReaderTaskCallback; a body it sends is JSON.
 */
public class ReaderProtocolJSONTask extends ReaderProtocolTask {

    public ReaderProtocolJSONTask() {
    }

    public ReaderProtocolJSONTask(ReaderTaskCallback callback) {
        mListener = callback;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
