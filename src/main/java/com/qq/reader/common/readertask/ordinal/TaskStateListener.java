/*
 * Callback contract for a task starting and for its success or failure.
 */
package com.qq.reader.common.readertask.ordinal;

public interface TaskStateListener
{
    /**
     * 任务开始的回调
     */
    void onStart();

    void onStateChanged(boolean success);
}
