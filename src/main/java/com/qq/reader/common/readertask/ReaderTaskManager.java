package com.qq.reader.common.readertask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the tasks that failed (a comment that could not be posted, say) under their task keys, so
 * that pages can show them and send them again.
 */
public class ReaderTaskManager {

    private static volatile ReaderTaskManager sInstance;

    private final Map<String, ReaderTask> mFailedTasks = new LinkedHashMap<String, ReaderTask>();

    public static ReaderTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (ReaderTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new ReaderTaskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs a task again.
     */
    public void addTask(ReaderTask task) {
        TaskScheduler.getInstance().addTask(task);
    }

    public synchronized void saveFailedTask(ReaderTask task) {
        mFailedTasks.put(task.getTaskKey(), task);
    }

    public synchronized ReaderTask getTask(String key) {
        return mFailedTasks.get(key);
    }

    /**
     * The kept tasks of the same kind as the given one, oldest first.
     */
    public synchronized ArrayList<ReaderTask> getSimilarTasks(ReaderTask task) {
        ArrayList<ReaderTask> result = new ArrayList<ReaderTask>();
        for (ReaderTask t : mFailedTasks.values()) {
            if (task.isSameKindofTask(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public synchronized void removeTask(ReaderTask task) {
        mFailedTasks.remove(task.getTaskKey());
    }

    public synchronized void removeByKey(String key) {
        mFailedTasks.remove(key);
    }
}
