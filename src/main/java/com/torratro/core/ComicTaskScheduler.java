package com.torratro.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the comic module's tasks: execute and the queued post on background threads (the download
 * queue one task after another), the one-argument post on the main thread.
 */
public class ComicTaskScheduler {
    private static final ComicTaskScheduler instance = new ComicTaskScheduler();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ComicTaskScheduler getInstance() {
        return instance;
    }

    public static void execute(ComicDownloadTask task) {
        pool.execute(task);
    }

    /**
     * Runs the task on the main thread.
     */
    public void post(ComicDownloadTask task) {
        mainHandler.post(task);
    }

    /**
     * Queues the task (the download queue: type, tag and urgency aside, in the order posted).
     */
    public void post(ComicDownloadTask task, int type, Object tag, boolean urgent) {
        queue.execute(task);
    }
}
