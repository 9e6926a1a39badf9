package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.readertask.ReaderTask;

/**
 * File and other disk work.
 */
public abstract class ReaderIOTask extends ReaderTask {
}
