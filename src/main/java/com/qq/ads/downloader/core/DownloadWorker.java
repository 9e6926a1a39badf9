/*
 * Runs one Downloader exactly once on an executor and lets other threads wait for its result code.
 * start submits the worker, run and download move its status from PENDING through RUNNING to
 * FINISHED, and waitForCode blocks on the stored future before reading the downloader's code. The
 * status only moves forward, so a worker cannot be restarted.
 */
package com.qq.ads.downloader.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class DownloadWorker implements Runnable {

    enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private volatile Status status;
    private final Downloader task;
    private Future<?> future;

    public DownloadWorker(Downloader task) {
        this.status = Status.PENDING;
        this.task = task;
    }

    /**
     * Blocks until the submitted run ends, then returns the downloader's code. If start was never
     * called, or the future was cancelled, it returns the current code at once. Failures from get
     * are printed, and an interrupt is re-flagged on the thread before the code is returned.
     */
    public final int waitForCode() {
        if (future != null && !future.isCancelled()) {
            try {
                future.get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                e.printStackTrace();
            }
        }
        return task.getCode();
    }

    @Override
    public void run() {
        download();
    }

    /**
     * Synchronized, so a second call waits for the first, then finds FINISHED and throws.
     * Exceptions from the downloader are printed, and the finally block marks the worker FINISHED
     * either way.
     */
    public synchronized void download() {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot start download worker: the worker is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot start download worker: the task has already been executed "
                                    + "(a task can be executed only once)");
                default:
            }
        }

        status = Status.RUNNING;
        try {
            if (task != null) {
                task.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            status = Status.FINISHED;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadWorker{");
        sb.append("status=").append(status);
        sb.append(", downloader file=").append(task != null ? task.getFile() : null);
        sb.append(", has future=").append(future != null);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only the first submission's future is kept. Submitting the worker again still runs it, but
     * that run throws IllegalStateException inside the executor, and waitForCode never sees it.
     */
    public void start(ExecutorService executor) {
        Future<?> submitted = executor.submit(this);
        if (future == null) {
            future = submitted;
        }
    }
}
