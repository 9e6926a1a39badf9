/*
 * One scheduler, made on first use, owns four fixed-size pools; addTask picks one by the task's
 * class, and submit, execute and schedule just call it. removeTask and cancel look in the same
 * pool's queue, found again by the same class test.
 */
package com.qq.reader.common.readertask;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ReaderTasks on a pool chosen by their kind: network, IO, database (one thread, in turn) and
 * the rest. Within a pool a task of higher priority starts first.
 */
public class TaskScheduler {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * scheduler.
     */
    private static volatile TaskScheduler sInstance;

    private final ThreadPoolExecutor mNetPool = newPool("net", 4);
    private final ThreadPoolExecutor mIOPool = newPool("io", 2);
    private final ThreadPoolExecutor mDBPool = newPool("db", 1);
    private final ThreadPoolExecutor mShortPool = newPool("short", 2);

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (sInstance == null) {
            synchronized (TaskScheduler.class) {
                if (sInstance == null) {
                    sInstance = new TaskScheduler();
                }
            }
        }
        return sInstance;
    }

    private static ThreadPoolExecutor newPool(final String name, int threads) {
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(16, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable a, Runnable b) {
                // Casts each queued item to ReaderTask; b minus a puts the higher priority at the
                // head: a of 5 and b of 1 gives -4, so a runs first. Equal priorities have no set
                // order.
                return ((ReaderTask) b).getPriority() - ((ReaderTask) a).getPriority();
            }
        });
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "reader-" + name + "-" + mCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
        // Equal core and maximum sizes with an unbounded queue mean a pool never grows or rejects
        // for lack of room; priority orders only waiting tasks. Idle threads end after 30 seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue, factory);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private ThreadPoolExecutor poolOf(ReaderTask task) {
        // A ReaderProtocolTask is a ReaderNetTask, so requests land here.
        if (task instanceof ReaderNetTask) {
            return mNetPool;
        } else if (task instanceof ReaderIOTask) {
            return mIOPool;
        } else if (task instanceof ReaderDBTask) {
            return mDBPool;
        }
        return mShortPool;
    }

    public void addTask(ReaderTask task) {
        if (task != null) {
            poolOf(task).execute(task);
        }
    }

    public void submit(ReaderTask task) {
        addTask(task);
    }

    public void execute(ReaderTask task) {
        addTask(task);
    }

    public void schedule(ReaderTask task) {
        addTask(task);
    }

    /**
     * Takes a task that has not started out of its queue; a running task goes on.
     */
    public boolean removeTask(ReaderTask task) {
        // Only a queued task can be taken out; a running or finished task, or null, gives false.
        return task != null && poolOf(task).remove(task);
    }

    public boolean cancel(ReaderTask task) {
        return removeTask(task);
    }
}
