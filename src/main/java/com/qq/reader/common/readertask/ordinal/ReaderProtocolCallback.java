package com.qq.reader.common.readertask.ordinal;

/**
 * The same callback under the name some callers use.
 */
public interface ReaderProtocolCallback extends ReaderTaskCallback {
}
