/*
 * Adapts a plain Runnable to ReaderShortTask so it can be run as a short reader task.
 */
package com.qq.reader.module.readpage;

import com.qq.reader.common.readertask.ordinal.ReaderShortTask;

class RunnableShortTask extends ReaderShortTask {

    private final Runnable runnable;

    RunnableShortTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
