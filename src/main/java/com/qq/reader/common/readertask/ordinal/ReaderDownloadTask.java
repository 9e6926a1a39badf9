/*
 * Downloads a URL to a local path, writing the body into a sibling ".temp" file and renaming it
 * into place only after the whole body is copied. Two listeners can be set: one held weakly
 * through setListener and one held strongly through setStrongRefListener. The finally block
 * notifies them, so every exit path reports a result, including early returns and failures. After
 * run, getTaskExecTime and getExceptionMsg expose the connection time and the last failure text.
 */
package com.qq.reader.common.readertask.ordinal;

import android.content.Context;

import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.utils.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class ReaderDownloadTask extends ReaderNetTask {
    public static final String TASKNAME = "ReaderDownloadTask";
    private Context mContext;
    private String downloadfilePath;
    /**
     * Held weakly so a pending download does not keep the listener alive; if it has been
     * collected, its callbacks are skipped.
     */
    private WeakReference<TaskStateListener> mListenerWeakRef;

    /**
     * Milliseconds from the start of run until the response stream is open; stays 0 if run exits
     * before that point.
     */
    private long mTaskExecTime = 0;
    private String mExceptionMsg;
    /**
     * Unlike the weakly held listener, this one receives only onStateChanged, never onStart.
     */
    private TaskStateListener mStrongRefListener;

    public ReaderDownloadTask(Context context, String filePath, String url) {
        this.setPriority(1);
        mContext = context;
        downloadfilePath = filePath;
        mUrl = url;
    }

    public void setListener(TaskStateListener listener) {
        this.mListenerWeakRef = new WeakReference<TaskStateListener>(listener);
    }
    
    public void setStrongRefListener(TaskStateListener listener) {
        this.mStrongRefListener = listener;
    }

    @Override
    public void run() {
        File file = null;
        File tempFile = null;
        InputStream is = null;
        OutputStream os = null;
        boolean success = false;
        long runTimeGT = System.currentTimeMillis();
        // onStart fires before any validation, so even a run that exits at once produces onStart
        // followed by onStateChanged(false).
        if (mListenerWeakRef != null) {
            TaskStateListener listener = mListenerWeakRef.get();
            if (listener != null) {
                listener.onStart();
            }
        }
        try {
            // A missing path or URL returns with success still false, and the finally block
            // reports the failure.
            if (downloadfilePath == null || downloadfilePath.length() == 0 || mUrl == null || mUrl.length() == 0) {
                return;
            }
            if (!NetUtils.isValidUrl(mUrl)) {
                return;
            }
            file = new File(downloadfilePath);
            // An existing target counts as already downloaded, with no request and no check of its
            // contents.
            if (file.exists()) {
                success = true;
                return;
            }
            // Download into a temp file first, then rename it to the target path
            tempFile = new File(downloadfilePath + ".temp");
            // Leftover data from an earlier interrupted run is removed so each attempt starts from
            // an empty temp file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            HttpURLConnection conn = HttpHelper.openConnection(mUrl, null,mContext);
            if (conn == null) {
                throw new IOException("Connection cannot be established to : " + mUrl);
            }
            byte[] buffer = new byte[20 * 1024];
            is = conn.getInputStream();
            // Taken once the stream is open, so it covers connection setup but not the body
            // transfer.
            mTaskExecTime = System.currentTimeMillis() - runTimeGT;
            FileUtils.prepareFile(tempFile);
            os = new BufferedOutputStream(new FileOutputStream(tempFile));
            int len = 0;
            if (is != null) {
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
            // Closed before the rename so buffered bytes reach the temp file; nulling it keeps
            // finally from closing it a second time.
            os.close();
            os = null;
            if (!tempFile.renameTo(file)) {
                throw new IOException("Cannot rename " + tempFile + " to " + file);
            }
            success = true;
            return;
        } catch (Exception e) {
            // A failed run deletes any target file, because a later run would otherwise see it
            // exist and treat it as complete.
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }
            // Joins toString and getMessage with "||" for later reading through getExceptionMsg.
            mExceptionMsg = e.toString() + "||" + e.getMessage();
            MonitorLog.log("net", "ReaderDownloadTask get Icon Failed" + mExceptionMsg);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe_is) {
                    ioe_is.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe_os) {
                    ioe_os.printStackTrace();
                }
            }
            // After a successful rename the temp path no longer exists, so this only removes
            // partial data from failed runs.
            if (tempFile != null) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            // Listeners are notified only after the streams are closed and the temp file is
            // cleaned up.
            if (mStrongRefListener != null) {
                mStrongRefListener.onStateChanged(success);
            }
            if (mListenerWeakRef != null) {
                TaskStateListener listener = mListenerWeakRef.get();
                if (listener != null) {
                    listener.onStateChanged(success);
                }
            }
        }
    }

    public long getTaskExecTime() {
        return mTaskExecTime;
    }

    public String getExceptionMsg() {
        return mExceptionMsg;
    }
}
