/*
 * Downloads one whole book as an EPUB file in two stages. start() first asks the server, through
 * the task scheduler, for the book's address. A code of "0" stores down_url and places the task on
 * the book queue. A code of "-10" hands the event to onDownloadStart. Any other code, or an error,
 * reports a failure. Once queued, a later start() runs the inherited file download, and
 * onStateChanged turns its completed (40) or failed (50) status into the listener's success or
 * failure calls. The task also tells the queue it has finished, so the queue can go on. Tasks are
 * equal when their book ids match.
 */
package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.download.task.DownloadTaskManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.download.task.DownloadItem;

import org.json.JSONObject;

import java.io.File;

/**
 * The download of one whole book, as its EPUB file, into the books folder. start() first asks the
 * server for the book's address (AppConfig.WHOLE_BOOK_DOWNLOAD_URL): a book still to be bought
 * goes to the listener's onDownloadStart, where the caller offers the purchase; an open one is
 * put on the book queue (DownloadTaskManager.TYPE_BOOK), which fetches it.
 */
public class DownloadTask extends com.qq.reader.common.download.task.DownloadTask {
    private static final String CODE_OK = "0";
    private static final String CODE_NEED_PAY = "-10";

    private final DownloadEvent event;
    private DownloadListener listener;
    private boolean queued = false;

    public DownloadTask(Context context, DownloadEvent event) {
        // The id is the hash of the book id string. A null path makes DownloadItem use
        // defaultPath(). The file is named after the book's name with ".epub" added.
        super(event.getBookId().hashCode(), null, DisplayUtils.toFileName(String.valueOf(event.getBookName())) + ".epub", null);
        this.event = event;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    private static BookDownloadTask queue() {
        return (BookDownloadTask) DownloadTaskManager.getByType(DownloadTaskManager.TYPE_BOOK);
    }

    @Override
    public void start() {
        // The queued flag is set in enqueue(), so once the task is on the queue a start() skips
        // asking the server and downloads from the stored url.
        if (queued) {
            // the queue launches the task
            super.start();
            return;
        }
        ReaderProtocolJSONTask ask = new ReaderProtocolJSONTask(new ReaderProtocolCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String response, long length) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    if (CODE_OK.equals(code)) {
                        // The address goes into the inherited url field, which startDownloadTask
                        // reads when the queue starts this task.
                        url = json.optString("down_url");
                        enqueue();
                    } else if (CODE_NEED_PAY.equals(code)) {
                        if (listener != null) {
                            listener.onDownloadStart(event);
                        }
                    } else {
                        // Any code other than "0" or "-10", including a missing one, is a failure.
                        failed();
                    }
                } catch (Exception e) {
                    failed();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                failed();
            }
        });
        ask.setUrl(AppConfig.WHOLE_BOOK_DOWNLOAD_URL + "bid=" + event.getBookId() + "&format=epub&allowlimitdownload=1");
        // The request runs on the scheduler, so start() returns before any listener call.
        TaskScheduler.getInstance().addTask(ask);
    }

    /** the queue holds one download a book: a book already there is started again, or told done */
    private void enqueue() {
        // The flag is set before addTask, so that a start() made while adding goes straight to the
        // download.
        queued = true;
        DownloadItem same = queue().addTask(this, true);
        // Status 40 is completed. The book's existing file is reported as the download without
        // fetching it again.
        if (same != null && same.getStatus() == 40) {
            event.setDownloadData(same.path + same.getFileName());
            if (listener != null) {
                listener.onDownloadSuccess(event);
            }
        } else if (same != null) {
            // Any other status of an existing entry restarts that entry, not this new task.
            queue().startTask(same, false);
        }
    }

    private void failed() {
        if (listener != null) {
            listener.onDownloadFailed(event);
        }
    }

    @Override
    protected String defaultPath() {
        // The folder path ends in "/" because file paths are built by plain concatenation.
        return com.qq.reader.common.config.AppConfig.booksDownloadDir + "/";
    }

    @Override
    protected void prepareFile() {
        // The download folder is created before the file is written.
        new File(path).mkdirs();
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onUpdate() {
    }

    @Override
    protected void onStateChanged(DownloadItem task, boolean cancelled) {
        // Only 40 (completed) and 50 (failed) are reported. A stop (30) leaves the task on the
        // queue and says nothing.
        if (getStatus() == 40) {
            event.setDownloadData(path + getFileName());
            // the queue goes on with the next book
            queue().finishTask(this, false);
            if (listener != null) {
                listener.onDownloadSuccess(event);
            }
        } else if (getStatus() == 50) {
            // The queue is told first, so it can go on before the failure is reported.
            queue().finishTask(this, false);
            failed();
        }
    }

    @Override
    public String getTag() {
        // The tag is the book id, which findTaskByBookId and equals both match on.
        return event.getBookId();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DownloadTask && getTag().equals(((DownloadTask) obj).getTag());
    }

    @Override
    public int hashCode() {
        // The hash comes from the same tag that equals compares, so equal tasks have equal hashes.
        return getTag().hashCode();
    }
}
