package com.qq.reader.common.readertask.ordinal;

/**
 * Gets the answer of a protocol task as text, or the reason it failed. Called on the task's
 * thread.
 */
public interface ReaderTaskCallback extends ReaderNetTaskListener {

    void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength);

    void onConnectionError(ReaderProtocolTask task, Exception e);
}
