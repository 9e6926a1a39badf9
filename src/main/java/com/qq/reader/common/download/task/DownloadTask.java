package com.qq.reader.common.download.task;

import com.qq.reader.cservice.download.task.DownloadItem;

/**
 * One file that a download queue (DownloadTaskManager) fetches: a DownloadItem that also tells how
 * far it has come.
 */
public abstract class DownloadTask extends DownloadItem {

    public DownloadTask(int id, String path, String fileName, String url) {
        super(id, path, fileName, url);
    }

    /** percent of the file received, 0 while its length is not known */
    public int getProgress() {
        return getTotal() <= 0 ? 0 : (int) (getDownloaded() * 100 / getTotal());
    }

    /** the task's status: 10 running, 30 stopped, 40 completed, 50 failed (0 not started) */
    public int getState() {
        return getStatus();
    }
}
