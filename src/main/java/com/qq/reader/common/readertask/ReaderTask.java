package com.qq.reader.common.readertask;

/**
 * A unit of work that TaskScheduler runs on the pool of its kind. Subclasses put their work in
 * run() and call super.run() first.
 */
public class ReaderTask implements Runnable {

    /**
     * A larger value runs before a smaller one that waits in the same pool.
     */
    private int mPriority = 0;

    private String mTaskKey;

    /**
     * 0: a failure is reported at once; 1: the task is tried again (ReaderProtocolTask: up to its
     * mMaxAutoTryTime times).
     */
    protected int mFailedType = 1;

    @Override
    public void run() {
    }

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public void setFailedType(int failedType) {
        mFailedType = failedType;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * The key that ReaderTaskManager keeps a task under. It is made once, on first use.
     */
    public String getTaskKey() {
        if (mTaskKey == null) {
            mTaskKey = generateTaskKey();
        }
        return mTaskKey;
    }

    public String generateTaskKey() {
        return getTaskName() + "_" + System.identityHashCode(this);
    }

    /**
     * Tasks of the same kind stand for the same request, so a newer one may replace an older one.
     */
    public boolean isSameKindofTask(ReaderTask task) {
        return task != null && task.getClass() == getClass();
    }
}
