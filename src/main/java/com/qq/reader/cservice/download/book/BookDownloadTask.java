package com.qq.reader.cservice.download.book;

import com.qq.reader.cservice.download.task.DownloadQueue;
import com.qq.reader.cservice.download.task.DownloadItem;

/**
 * The queue of whole-book downloads (DownloadTaskManager.TYPE_BOOK): one book at a time, the
 * others waiting.
 */
public class BookDownloadTask extends DownloadQueue {

    public BookDownloadTask() {
        super(false);
    }

    /** the download of this book in the queue, done or not; null when there is none */
    public DownloadTask findTaskByBookId(long bookId) {
        synchronized (listLock) {
            for (DownloadItem task : tasks) {
                if (task instanceof DownloadTask && String.valueOf(bookId).equals(((DownloadTask) task).getTag())) {
                    return (DownloadTask) task;
                }
            }
        }
        return null;
    }

    @Override
    protected void onAllDone() {
    }

    @Override
    public void onChanged(DownloadItem item) {
    }

    @Override
    protected void onDropped(DownloadItem item) {
    }

    @Override
    protected void onIndexChanged(DownloadItem item, int index) {
    }

    @Override
    protected void onInserted(DownloadItem item) {
    }

    @Override
    protected void onLaunch(DownloadItem item) {
    }

    @Override
    protected void onRemoved(DownloadItem item) {
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onStatusChanged(DownloadItem item, boolean isDone) {
    }
}
