package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.readertask.ReaderTask;

/**
 * Database work; these run one after another on a single thread.
 */
public abstract class ReaderDBTask extends ReaderTask {
}
