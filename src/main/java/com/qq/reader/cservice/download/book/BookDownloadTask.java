package com.qq.reader.cservice.download.book;

import com.qq.reader.cservice.download.task.DownloadQueue;
import com.qq.reader.cservice.download.task.StyleContext;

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
            for (StyleContext task : tasks) {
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
    public void onChanged(StyleContext styleContext) {
    }

    @Override
    protected void onDropped(StyleContext styleContext) {
    }

    @Override
    protected void onIndexChanged(StyleContext styleContext, int index) {
    }

    @Override
    protected void onInserted(StyleContext styleContext) {
    }

    @Override
    protected void onLaunch(StyleContext styleContext) {
    }

    @Override
    protected void onRemoved(StyleContext styleContext) {
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onStatusChanged(StyleContext styleContext, boolean isDone) {
    }
}
