/*
 * Runs picture barrage-loading tasks on a fixed pool, keeping at most one task per task key and
 * favouring higher queue sequence numbers. execute takes the lock and hands each task to dispatch.
 * dispatch does one of three things: it merges the new task's listeners into a running task with
 * the same key, replaces a queued duplicate, or queues the task. It then trims the queue back to
 * five entries and tells the dropped tasks' listeners. beforeExecute and afterExecute keep
 * runningTasks in step with the workers, and afterExecute calls onFinish on each finished task.
 * cancelAll finishes every queued and running task.
 */
package com.torratro.widget.barrage.dispatch;

import android.text.TextUtils;

import com.torratro.util.DebugLog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class BarrageDispatcher extends ThreadPoolExecutor
{
    private final String tag = BarrageDispatcher.class.getSimpleName();
    /**
     * Holds task key to task for each task currently on a worker thread. beforeExecute fills it
     * and afterExecute empties it, and dispatch reads it to detect a duplicate of a running task.
     */
    private ConcurrentHashMap<String, BarrageTask> runningTasks;
    /**
     * Held for the whole of each execute call, so two callers cannot interleave the contains,
     * remove, execute and trim steps inside dispatch.
     */
    private ReentrantLock lock;

    public BarrageDispatcher(int poolSize, int capacity)
    {
        // Core and maximum size are equal with zero keep-alive, so the pool grows to exactly
        // poolSize threads. PriorityBlockingQueue is unbounded and capacity only sets its initial
        // size, so the pool never rejects a task for a full queue. The limit of five queued tasks
        // is applied in dispatch instead.
        super(poolSize, poolSize,
                0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue(capacity,
                        new TaskSeqComparator()),
                new ThreadFactory()
                {
                    private final AtomicInteger counter = new AtomicInteger(1);
                    private final ThreadGroup group = new ThreadGroup("VipComicBarrageDispatcherGroup");

                    @Override
                    public Thread newThread(Runnable runnable)
                    {
                        String name = "VipComicBarrageDispatcherThread-" + counter.getAndIncrement();
                        // A stack size of 0 tells Thread to ignore the argument and use the
                        // default.
                        Thread thread = new Thread(group, runnable, name, 0);
                        thread.setDaemon(false);
                        // 5 is Thread.NORM_PRIORITY.
                        thread.setPriority(5);
                        return thread;
                    }
                });
        runningTasks = new ConcurrentHashMap<String, BarrageTask>();
        lock = new ReentrantLock();

        if (DebugLog.isEnabled())
        {
            DebugLog.debug(tag, DebugLog.LEVEL_DEV, "new TorraTroBarrageDispatcherPool");
        }
    }

    public BarrageDispatcher()
    {
        // Three worker threads and an initial queue capacity of five.
        this(3, 5);
    }

    /**
     * Only BarrageTask instances reach the pool, and any other runnable is ignored. A task with an
     * empty key raises IllegalArgumentException, which is caught and printed here, so the caller
     * sees no error.
     */
    @Override
    public void execute(Runnable runnable)
    {
        try
        {
            lock.lock();
            if (runnable instanceof BarrageTask)
            {
                BarrageTask task = (BarrageTask) runnable;
                if (task == null || TextUtils.isEmpty(task.getTaskKey()))
                {
                    throw new IllegalArgumentException((new StringBuilder())
                            .append("TorraTroBarrageTask").append((task == null) ? "is null" : "'s taskKey is null").toString());
                }
                dispatch(task);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * 调度弹幕任务
     * @param task，任务的信息
     */
    public void dispatch(BarrageTask task)
    {
        String taskKey = task.getTaskKey();
        if (DebugLog.isEnabled())
        {
            DebugLog.debug(tag, DebugLog.LEVEL_DEV, "addTask barrageTask: " + task.getTaskKey() + ", queueSeq=" + task.getQueueSeq());
        }

        // Same key already running: the new task is never executed, and its listeners are added to
        // the running task so they receive that task's callbacks.
        BarrageTask inflightTask = runningTasks.get(taskKey);
        if (inflightTask != null)
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.debug(tag, DebugLog.LEVEL_DEV, "dispatchBarrageTask, inFlightTask, taskKey=" + taskKey);
            }

            // 正在执行的任务，就把当前的任务的回调添加到正在执行的任务中
            Iterator iterator = task.listeners.iterator();

            while (iterator.hasNext())
            {
                BarrageTaskListener taskListener = (BarrageTaskListener) iterator.next();
                if (taskListener != null)
                {
                    inflightTask.listeners.add(taskListener);
                }
            }
        }
        else if (getQueue().contains(task))
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.debug(tag, DebugLog.LEVEL_DEV, "dispatchBarrageTask, inQueue, taskKey=" + taskKey);
            }

            // The queue match relies on BarrageTask.equals comparing task keys. The new task takes
            // over the queued task's listeners and the old entry is removed without onFinish, so
            // one entry per key remains and it carries the new task's queueSeq.
            BarrageTask oldTask = findQueued(task);
            if (oldTask != null)
            {
                Iterator iterator = oldTask.listeners.iterator();

                while (iterator.hasNext())
                {
                    BarrageTaskListener taskListener = (BarrageTaskListener) iterator.next();
                    if (taskListener != null)
                    {
                        task.listeners.add(taskListener);
                    }
                }
                super.remove(oldTask);
            }
            // 取最新的任务
            super.execute(task);
        }
        else
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.debug(tag, DebugLog.LEVEL_DEV, "dispatchBarrageTask, excute, taskKey=" + taskKey);
            }
            super.execute(task);
        }

        // 判断任务个数是否超过了当前最大的任务个数，如果是就需要取消掉过时的任务
        if (getQueue().size() > 5)
        {
            // The snapshot is sorted with the queue's own comparator, so indices 0 to 4 hold the
            // five highest queueSeq values. For example, queued seqs 9, 8, 7, 6, 5, 4, 3 leave 9
            // to 5 queued and drop 4 and 3.
            Object queued[] = getQueue().toArray();
            if (queued != null)
            {
                long count = queued.length;
                if (count > 5)
                {
                    Arrays.sort(queued, new TaskSeqComparator());
                    for (int i = 5; i < count; i++)
                    {
                        Object object = queued[i];
                        if (object instanceof BarrageTask)
                        {
                            BarrageTask oldTask = (BarrageTask) object;
                            Iterator iterator = oldTask.listeners.iterator();

                            while (iterator.hasNext())
                            {
                                BarrageTaskListener taskListener = (BarrageTaskListener) iterator.next();
                                if (taskListener != null)
                                {
                                    taskListener.onTaskDropped(oldTask.picInfo, "Barrage Task Queue Full");
                                }
                            }
                            // cancelled is set before remove. If a worker took the task first,
                            // remove returns false, and afterExecute then calls onFinish(false),
                            // so no next page is chained.
                            oldTask.cancelled = true;
                            if (super.remove(oldTask))
                            {
                                // onFinish(false) detaches the task's observer without scheduling
                                // a further page.
                                oldTask.onFinish(false);
                            }
                            long queueSize = getQueue().size();
                            if (DebugLog.isEnabled())
                            {
                                DebugLog.debug(tag, DebugLog.LEVEL_DEV,
                                        "Queue Barrage Task Full remove old task key=" + oldTask.getTaskKey() + ", current queue barrage task size=" + queueSize);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 找到队列里面的弹幕任务
     *
     * @param task   任务信息
     * @return       在队列里面的任务信息，若没有返回null
     */
    public BarrageTask findQueued(BarrageTask task)
    {
        // Linear scan that returns the first queued task equal to the argument by task key. It
        // returns null when the key is empty or nothing matches.
        if (!TextUtils.isEmpty(task.getTaskKey()))
        {
            Iterator iterator = getQueue().iterator();

            BarrageTask barrageTask;
            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }
                Runnable runnable = (Runnable) iterator.next();
                barrageTask = (BarrageTask) runnable;
            } while (barrageTask == null || !barrageTask.equals(task));
            return barrageTask;
        }
        return null;
    }

    /**
     * 取消所有的弹幕任务
     */
    public void cancelAll()
    {
        // Each drained task gets onFinish(false), which removes its observer without chaining
        // another page.
        while (getQueue().size() > 0)
        {
            Runnable run = (Runnable) getQueue().poll();
            if (run instanceof BarrageTask)
            {
                ((BarrageTask) run).onFinish(false);
            }
        }
        getQueue().clear();

        if (runningTasks.size() > 0)
        {
            BarrageTask task;
            // onFinish runs as the loop's update step, once for each running task, and wakes any
            // worker waiting inside that task's run.
            for (Iterator iterator = runningTasks.values().iterator(); iterator
                    .hasNext(); task.onFinish(false))
            {
                task = (BarrageTask) iterator.next();
            }
        }
        runningTasks.clear();
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable)
    {

        if (runnable instanceof BarrageTask)
        {
            BarrageTask task = (BarrageTask) runnable;
            // Registered before run starts, so a dispatch of the same key during the run merges
            // into this task.
            runningTasks.put(task.getTaskKey(), task);
            if (DebugLog.isEnabled())
            {
                DebugLog.debug(tag, DebugLog.LEVEL_DEV, "before excute TorraTroBarrageTask:" + task.getTaskKey() + ", queueSeq="
                        + task.getQueueSeq() + " , thread pool size = " + getActiveCount());
            }
        }
        super.beforeExecute(thread, runnable);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable)
    {
        if (runnable instanceof BarrageTask)
        {
            BarrageTask task = (BarrageTask) runnable;
            String taskKey = task.getTaskKey();
            // The key is removed before onFinish because a successful onFinish can create a
            // follow-up task with this same key. If that task is dispatched, it is not treated as
            // in flight and merged into the task that is ending. A cancelled task is reported as
            // unsuccessful.
            runningTasks.remove(taskKey);
            task.onFinish(!task.cancelled);

            if (DebugLog.isEnabled())
            {
                DebugLog.debug(tag, DebugLog.LEVEL_DEV, "after excute TorraTroBarrageTask:" + task.getTaskKey() + ", queueSeq=" + task.getQueueSeq());
            }
        }
        super.afterExecute(runnable, throwable);
    }

    /**
     * 任务排序，根据任务的SEQ排序
     */
    public static class TaskSeqComparator implements Comparator<Object>
    {
        /**
         * A higher queueSeq sorts first: seq 7 against seq 3 returns -1, so 7 precedes 3. Equal
         * sequences, and arguments that are not tasks, return -1.
         */
        @Override
        public int compare(Object lhs, Object rhs)
        {
            int result = -1;
            if ((lhs instanceof BarrageTask) && (rhs instanceof BarrageTask))
            {
                BarrageTask lhsTask = (BarrageTask) lhs;
                BarrageTask rhsTask = (BarrageTask) rhs;
                if (lhsTask.getQueueSeq() != rhsTask.getQueueSeq())
                {
                    result = lhsTask.getQueueSeq() > rhsTask.getQueueSeq() ? -1 : 1;
                }
            }
            return result;
        }
    }
}
