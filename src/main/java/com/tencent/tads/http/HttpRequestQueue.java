package com.tencent.tads.http;

import com.tencent.adcore.utility.PriorityExecutor;

/**
 * Runs the ad modules' network work off the main thread: lview requests and fodder downloads, the
 * higher priority first.
 */
public class HttpRequestQueue {
    private static final HttpRequestQueue INSTANCE = new HttpRequestQueue();

    public static HttpRequestQueue getInstance() {
        return INSTANCE;
    }

    public void addRequest(LviewHttpRequest request) {
        PriorityExecutor.getInstance().getExecutor().execute(request);
    }

    public void addTask(PriorityExecutor.PriorityTask task) {
        PriorityExecutor.getInstance().getExecutor().execute(task);
    }

    public void addRunnableTask(Runnable task) {
        PriorityExecutor.getInstance().getExecutor().execute(task);
    }
}
