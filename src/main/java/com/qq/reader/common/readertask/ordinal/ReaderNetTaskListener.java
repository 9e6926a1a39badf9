package com.qq.reader.common.readertask.ordinal;

/**
 * What a ReaderProtocolTask hands its result to: a ReaderTaskCallback gets the answer as text, a
 * ProtocolTaskListener gets it as a stream.
 */
public interface ReaderNetTaskListener {
}
