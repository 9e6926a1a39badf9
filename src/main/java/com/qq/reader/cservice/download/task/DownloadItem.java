/*
 * Tracks one download: it keeps the status, error code, byte counts and target file name, and
 * drives a SplitDownloadTask through an inner AudioDownloadListener whose callbacks update that
 * state. start picks or keeps a file name, then schedules a task that writes to path + fileName +
 * ".tmp", and onDownloadComplete renames that .tmp to the final name. State changes are reported
 * to subclasses through onUpdate and onStateChanged. start, startDownloadTask and stop share one
 * lock, and subclasses supply the default directory, equality and file preparation.
 */
package com.qq.reader.cservice.download.task;

import android.os.Bundle;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.download.audio.AudioDownloadListener;
import com.qq.reader.cservice.download.audio.RequestMsg;
import com.qq.reader.cservice.download.audio.SplitDownloadTask;

import java.io.File;

public abstract class DownloadItem {
    public final int id;
    public final String path;
    protected String url;
    private String fileName;
    /**
     * Set by startDownloadTask and null until the first start reaches scheduling, which is why
     * stopTask checks it.
     */
    private SplitDownloadTask downloadTask;
    private AudioDownloadListener listener;
    // 10 running, 30 stopped, 40 completed, 50 failed
    private int status = 0;
    private int errorCode = -3230;
    private long downloaded = 0;
    private long total = 0;
    /**
     * Last value from the listener's onState; isDownloading counts only 10 to 13 as active.
     */
    private int subState = -1;
    private final Object lock = new Object();
    /**
     * Read only by setPaused, to detect a real change of the flag.
     */
    private boolean paused = false;
    private boolean missingFile = false;

    protected abstract String defaultPath();

    protected abstract void onStart();

    protected abstract void onStateChanged(DownloadItem item, boolean cancelled);

    protected abstract void onUpdate();

    protected abstract void prepareFile();

    @Override
    public abstract boolean equals(Object obj);

    public abstract String getTag();

    public DownloadItem(int id, String path, String fileName, String url) {
        this(id, path, fileName, url, 0, -3230);
    }

    public DownloadItem(int id, String path, String fileName, String url, int status, int errorCode) {
        this.listener = new AudioDownloadListener() {

            @Override
            public void onState(int state) {
                DownloadItem.this.subState = state;
            }

            @Override
            public boolean handleProgress(Bundle bundle, long size, long total) {
                // downloaded is updated on every report, but onUpdate runs only when the total
                // changes, so byte progress alone does not notify subclasses.
                DownloadItem.this.updateDownloaded(size);
                if (DownloadItem.this.updateTotal(total)) {
                    DownloadItem.this.onUpdate();
                }
                return true;
            }

            @Override
            public void onProgressChanged(long size, long total) {
            }

            @Override
            public void onEvent(int status, Bundle headers) {
                // Status 0 finishes the file; any other value fails the item with that value as
                // its error code.
                if (status != 0) {
                    DownloadItem.this.onError(status);
                } else {
                    DownloadItem.this.onDownloadComplete();
                }
            }

            @Override
            public void onStateWithData(int status, Bundle headers) {
                // -5 is ignored, -4 and -3 fail the item, and every other value is taken as a
                // stop: status 30, then onStateChanged with cancelled false.
                if (status == -5) {
                    return;
                }
                if (status == -4 || status == -3) {
                    DownloadItem.this.onError(status);
                    return;
                }
                DownloadItem.this.status = 30;
                DownloadItem.this.onUpdate();
                DownloadItem.this.onStateChanged(DownloadItem.this, false);
            }
        };
        this.id = id;
        this.url = url;
        // Normalised to end in '/' because every file path is built as path + fileName with no
        // separator; null or empty falls back to defaultPath().
        if (path == null || path.length() == 0) {
            this.path = defaultPath();
        } else if (path.endsWith("/")) {
            this.path = path;
        } else {
            this.path = path + "/";
        }
        if (fileName == null || fileName.length() == 0) {
            this.fileName = "error";
        } else {
            this.fileName = fileName;
        }
        this.errorCode = errorCode;
        this.status = status;
        // A persisted running status becomes stopped, because a new object has no task yet and
        // start would skip an item already at 10.
        if (this.status == 10) {
            this.status = 30;
        }
        // missingFile ends up true only for a completed item whose final file is absent.
        boolean missing = true;
        if (this.status != 40 || new File(this.path + this.fileName).exists()) {
            missing = false;
        }
        this.missingFile = missing;
    }

    public String getUrl() {
        return this.url;
    }

    public void setPaused(boolean pause) {
        if (this.paused != pause) {
            this.paused = pause;
            // Pausing a failed item turns it into a stopped one, so a later start keeps its file
            // name and reuses the .tmp; for example, status 50 with -3231 would otherwise get a
            // new unique name.
            if (this.paused && this.status == 50) {
                this.status = 30;
                onUpdate();
            }
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getStatus() {
        return this.status;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public long getDownloaded() {
        return this.downloaded;
    }

    private void updateDownloaded(long newDownloaded) {
        // onStart fires when downloaded leaves 0: going from 0 to 512 calls it, going from 512 to
        // 1024 does not.
        if (newDownloaded != this.downloaded) {
            if (this.downloaded == 0) {
                onStart();
            }
            this.downloaded = newDownloaded;
        }
    }

    public long getTotal() {
        return this.total;
    }

    private boolean updateTotal(long newTotal) {
        if (newTotal == this.total) {
            return false;
        }
        this.total = newTotal;
        return true;
    }

    public void start() {
        // A second start while the status is 10 does nothing.
        if (this.status != 10) {
            synchronized (this.lock) {
                // only a fresh task, or one that failed with -3231 or -3233, needs a new file name
                boolean isInited = this.status == 30 || (this.status == 50 && this.errorCode != -3231 && this.errorCode != -3233);
                this.status = 10;
                if (!isInited) {
                    String newFileName = DisplayUtils.getUniqueFileName(this.path, this.fileName);
                    if (newFileName == null || newFileName.length() == 0) {
                        onError(-3233);
                        return;
                    }
                    this.fileName = newFileName;
                    prepareFile();
                }
                onUpdate();
            }
            // Runs after the synchronized block and takes the lock again; it is never reached when
            // no unique name was found.
            startDownloadTask();
        }
    }

    private void startDownloadTask() {
        synchronized (this.lock) {
            // A URL that is empty or ends with '/' fails with -3231, and no task is scheduled.
            if (this.url == null || this.url.length() == 0 || this.url.endsWith("/")) {
                onError(-3231);
            } else {
                RequestMsg msg = new RequestMsg(this.url);
                this.downloadTask = new SplitDownloadTask(this.path + this.fileName + ".tmp", msg, this.listener);
                TaskScheduler.getInstance().addTask(this.downloadTask);
            }
        }
    }

    /**
     * Terminates the scheduled task without changing the status, unlike stop.
     */
    public void stopTask() {
        if (this.downloadTask != null) {
            this.downloadTask.terminate();
        }
    }

    public void stop() {
        synchronized (this.lock) {
            // Acts only when the status is 10 and the listener has reported a subState from 10 to
            // 13; otherwise nothing changes.
            if (isDownloading()) {
                this.status = 30;
                onUpdate();
                Logger.e("DM", "call stop");
                this.downloadTask.terminate();
            }
        }
    }

    public boolean isDownloading() {
        if (this.status != 10 || !(this.subState == 10 || this.subState == 11 || this.subState == 12 || this.subState == 13)) {
            return false;
        }
        return true;
    }

    protected void onDownloadComplete() {
        // Only the .tmp written by the task is renamed. A failed rename or an exception fails the
        // item with -3231, and deleteFile then removes the .tmp, since the status is 50 by then.
        File file = new File(this.path + this.fileName + ".tmp");
        try {
            if (!file.renameTo(new File(this.path + this.fileName))) {
                onError(-3231);
                deleteFile();
                return;
            }
            this.status = 40;
            onUpdate();
            onStateChanged(this, false);
        } catch (Exception e) {
            onError(-3231);
            deleteFile();
        }
    }

    /**
     * The status is set before the callbacks so they see 50; cancelled is true only for code -6.
     */
    private void onError(int errCode) {
        this.status = 50;
        this.errorCode = errCode;
        onStateChanged(this, this.errorCode == -6);
        onUpdate();
    }

    /**
     * Marks the item cancelled with -6 as onError would, but notifies only through onUpdate, not
     * onStateChanged.
     */
    public void cancel() {
        this.status = 50;
        this.errorCode = -6;
        onUpdate();
    }

    public void deleteFile() {
        // A completed item deletes its final file; any other status deletes the .tmp.
        File file = new File(this.path + this.fileName + (this.status == 40 ? "" : ".tmp"));
        if (file.exists()) {
            file.delete();
        }
    }
}
