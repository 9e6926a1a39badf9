package com.tencent.adcore.utility;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The ad modules' background executor: queued tasks run highest priority first (PriorityComparator).
 */
public class PriorityExecutor {
    private static final int THREADS = 3;
    private static volatile PriorityExecutor instance;

    private final ThreadPoolExecutor executor;
    private ScheduledExecutorService scheduledExecutor;

    private PriorityExecutor() {
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityComparator()));
        executor.allowCoreThreadTimeOut(true);
    }

    public static PriorityExecutor getInstance() {
        if (instance == null) {
            synchronized (PriorityExecutor.class) {
                if (instance == null) {
                    instance = new PriorityExecutor();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /** Runs tasks after a delay (the splash ad's time-outs). */
    public synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        }
        return scheduledExecutor;
    }

    /** Ends both executors once their queued tasks are run; the next getInstance makes new ones. */
    public void shutdown() {
        synchronized (PriorityExecutor.class) {
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdown();
        synchronized (this) {
            if (scheduledExecutor != null) {
                scheduledExecutor.shutdown();
            }
        }
    }

    /** A task with a priority; a higher one runs first. */
    public abstract static class PriorityTask implements Runnable {
        protected int priority;

        public int getPriority() {
            return priority;
        }
    }
}
