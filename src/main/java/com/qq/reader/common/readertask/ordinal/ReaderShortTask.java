package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.readertask.ReaderTask;

/**
 * Short work that must not wait behind IO or network work.
 */
public abstract class ReaderShortTask extends ReaderTask {
}
