/*
 * Tracks the fetch of one plugin from a login check to a kept file. use() resets progress and sets
 * state 2, then queues a PluginNetTask. The task's callback reads the server's JSON: code 0 calls
 * download(), -2 asks the callback to open VIP, and anything else goes to fail(). download()
 * streams into a ".temp" file and renames it at the end, so isLoaded() only turns true for a whole
 * file. The volatile fields are shared between the task's callback and the UI. setState() and
 * fail() hand each change to the callback on the main thread, and the cancelled flag lets
 * cancelDownload() or release() stop a download between buffers.
 */
package com.qq.reader.plugin;

import android.content.Context;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.PluginNetTask;
import com.qq.reader.common.utils.DisplayUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches one plugin and keeps its state: 1 not on this device, 2 asking the server for it, 3
 * downloading, 4 installed (its file is AppConfig.plugInDir + id + ".ttf"), 8 failed. use() asks
 * the server (PluginNetTask) for the plugin's file, which a VIP plugin only gives a reader who may
 * have it, then downloads it; every change goes to the callback on the main thread.
 */
public class PluginHandler {

    private final Context context;
    private final PluginInfo info;
    private PluginCallback callback;
    /**
     * Written from the task's callback and read by the UI, hence volatile.
     */
    private volatile int state;
    /**
     * Bytes written so far, against maxProgress, which is the server's content length or -1 when
     * the response gives none.
     */
    private volatile long progress;
    private volatile long maxProgress;
    /**
     * Read by download() before each buffer is written.
     */
    private volatile boolean cancelled;

    PluginHandler(Context context, PluginInfo info) {
        this.context = context;
        this.info = info;
        // A new handler is only ever 4 or 1; states 2, 3 and 8 come from use().
        state = isLoaded() ? 4 : 1;
    }

    public void setCallback(PluginCallback callback) {
        this.callback = callback;
    }

    public String getPluginId() {
        return info.getId();
    }

    public int getState() {
        return state;
    }

    public long getProgress() {
        return progress;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    /** the plugin's file is on this device (the default font is built in) */
    public boolean isLoaded() {
        // The default font id counts as loaded even though no file exists for it.
        return com.qq.reader.appconfig.AppConfig.ThemeConfig.defaultFontId.equals(info.getId()) || getFile().exists();
    }

    File getFile() {
        return new File(AppConfig.plugInDir, info.getId() + ".ttf");
    }

    /** fetches the plugin; a VIP plugin first needs a logged-in reader */
    public void use() {
        // getVipType() is nonzero only for free "3" or "4", so only those plugins need a login.
        // Without one, the state stays unchanged and nothing is requested.
        if (info.getVipType() != 0 && !LoginManager.isLoggedIn()) {
            if (callback != null) {
                callback.doLogin(info);
            }
            return;
        }
        // Reset before each request, so a retry after a failure or a cancel starts again from
        // zero.
        cancelled = false;
        progress = 0;
        maxProgress = 0;
        setState(2);
        PluginNetTask task = new PluginNetTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                try {
                    JSONObject json = new JSONObject(str);
                    // A reply with no code reads as -1 and falls to the failure branch.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        // download() runs inside this callback, so any exception it throws lands
                        // in the catch below and ends in state 8.
                        download(json.optString("url"));
                    } else if (code == -2) {
                        // Back to 1, so use() can be called again once the reader has VIP.
                        setState(1);
                        DisplayUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.openVip();
                                }
                            }
                        });
                    } else {
                        fail(json.optString("msg"));
                    }
                } catch (Exception e) {
                    fail(e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // The exception may be null, and fail() then shows its fallback text.
                fail(e == null ? null : e.getMessage());
            }
        }, info.getId(), info.getVersion());
        TaskScheduler.getInstance().addTask(task);
    }

    public void retry() {
        // Same path as use(), so the login check is made again.
        use();
    }

    public void cancelDownload() {
        // The state changes at once, and the download loop stops at its next buffer.
        cancelled = true;
        setState(1);
    }

    public void release() {
        cancelled = true;
        // Later posts to the main thread read a null callback and do nothing.
        callback = null;
    }

    private void download(String url) throws Exception {
        setState(3);
        File file = getFile();
        // The plugin's own file only appears through the rename below, so a partial download never
        // looks installed.
        File temp = new File(file.getPath() + ".temp");
        // Creates plugInDir if it does not exist yet.
        temp.getParentFile().mkdirs();
        HttpURLConnection connection = HttpHelper.openConnection(url, null, context);
        maxProgress = connection.getContentLength();
        InputStream in = connection.getInputStream();
        FileOutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read() returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                if (cancelled) {
                    // The partial temp file is deleted, the state goes back to 1, and the finally
                    // block still closes both streams.
                    temp.delete();
                    setState(1);
                    return;
                }
                out.write(buffer, 0, n);
                // Reads may be shorter than the buffer. For a 20,000 byte file, progress may step
                // 8192, 16384, 20000.
                progress += n;
            }
        } finally {
            out.close();
            in.close();
        }
        // A failed rename throws, which the caller's catch turns into fail() and state 8.
        if (!temp.renameTo(file)) {
            throw new java.io.IOException("cannot keep " + file);
        }
        // State 4 is set only after the rename, matching what isLoaded() checks.
        setState(4);
    }

    private void fail(final String msg) {
        setState(8);
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The error code is always "8", the failed state. A null or empty message is
                    // replaced by the built-in fallback text.
                    callback.onErrorMsg(String.valueOf(8), msg == null || msg.length() == 0 ? "下载失败" : msg);
                }
            }
        });
    }

    private void setState(int newState) {
        // The state is written at once on the calling thread. The callback is read only when the
        // posted runnable runs, so a release() in between silences it.
        state = newState;
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.refurbish(info.getId(), false);
                }
            }
        });
    }
}
