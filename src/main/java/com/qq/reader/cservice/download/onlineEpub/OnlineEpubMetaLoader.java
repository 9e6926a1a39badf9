/*
 * Fetches an online EPUB in three queued steps. A protocol task asks the server for the book's
 * download URL and expected MD5, a download task saves the file to filePath, and an IO task then
 * writes meta.md5 next to it. Each step is queued on TaskScheduler from the previous step's
 * callback, so start is the only call needed. The EpubListener gets onFinish when a non-empty file
 * is in place, and onError on every other outcome, including an empty URL or a hash mismatch.
 */
package com.qq.reader.cservice.download.onlineEpub;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.TaskStateListener;
import com.qq.reader.common.utils.digest.MD5Utils;
import com.qq.reader.readengine.kernel.epublib.EpubListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OnlineEpubMetaLoader {

    private String bookId;
    private String filePath;
    private EpubListener callback;

    public OnlineEpubMetaLoader(String bookId, String filePath, EpubListener callback) {
        this.bookId = bookId;
        this.filePath = filePath;
        this.callback  = callback;
    }

    public void start() {
        queryMeta();
    }

    private void queryMeta() {
        TaskScheduler.getInstance().addTask(new OnlineEpubQueryMetaTask(bookId, filePath, new OnlineEpubQueryMetaTask.QueryMetaCallback() {
            @Override
            public void onSuccess2(OnlineEpubQueryMetaTask.MetaInfo metaInfo) {
                // The query yields empty strings rather than null for absent fields. An empty URL
                // therefore means there is nothing to download, and the listener is told of
                // failure.
                if (!TextUtils.isEmpty(metaInfo.cosUrl)) {
                    downloadEpub(metaInfo.cosUrl, metaInfo.md5);
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onError2() {
                notifyFailure();
            }
        }));
    }

    private void downloadEpub(String cosUrl, final String md5) {
        final ReaderDownloadTask downloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), filePath, cosUrl);
        downloadTask.setStrongRefListener(new TaskStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStateChanged(boolean success) {
                if (success) {
                    final File file = new File(filePath);
                    // A file whose hash differs from the server's is deleted, so the size check
                    // below turns it into a failure. When the server gave no hash, the file is
                    // kept as it is.
                    if (file.exists() && file.length() > 0 && !matchesMd5(file, md5)) {
                        file.delete();
                    }
                    if (file.exists() && file.length() > 0) {
                        RDM.onUserAction("event_epub_meta_info_request", true, downloadTask.getTaskExecTime(), 0L, null,
                                ReaderApplication.getApplicationImp());
                        // The listener hears of success before meta.md5 exists, because
                        // generateMetaFile only queues the write.
                        notifySuccess();
                        generateMetaFile(file);
                    } else {
                        Map map = new HashMap();
                        map.put("Exception", downloadTask.getExceptionMsg());
                        RDM.onUserAction("event_epub_meta_info_request", false, downloadTask.getTaskExecTime(), 0L, map,
                                ReaderApplication.getApplicationImp());
                        notifyFailure();
                    }
                } else {
                    notifyFailure();
                }
            }
        });
        TaskScheduler.getInstance().addTask(downloadTask);
    }

    /**
     * An empty expected hash counts as a match. Otherwise the comparison ignores case, so a server
     * hash in uppercase matches a local one in lowercase, and a null local hash is a mismatch.
     */
    private static boolean matchesMd5(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        String fileMd5 = MD5Utils.getFileMD5(file);
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    private void generateMetaFile(final File meta) {
        TaskScheduler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                MetaFileHelper.writeMd5File(meta);
            }
        });
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onError();
        }
    }
}
