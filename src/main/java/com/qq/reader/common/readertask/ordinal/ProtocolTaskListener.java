package com.qq.reader.common.readertask.ordinal;

import java.io.InputStream;

/**
 * Gets the answer of a protocol task as a stream, read before the call returns.
 */
public interface ProtocolTaskListener extends ReaderNetTaskListener {

    void onSuccess(ReaderProtocolTask task, InputStream is, long contentLength);

    void onError(ReaderProtocolTask task, Exception e);
}
