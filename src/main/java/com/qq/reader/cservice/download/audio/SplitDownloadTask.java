/*
 * Streams an address into a file on the calling thread, with the listener's onState calls
 * following the order connecting, connected, receiving. When a file already exists, a Range
 * request asks for the bytes after its end. If the server answers 206, the new bytes are appended.
 * Any other answer rewrites the file from byte zero. Progress goes to handleProgress and
 * onProgressChanged after each chunk. The run ends in exactly one of: onEvent with FINISHED or an
 * error code, or onStateWithData with TERMINATED.
 */
package com.qq.reader.cservice.download.audio;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Downloads a RequestMsg's address into a file on the net pool, telling its AudioDownloadListener
 * how it goes. A file left by an earlier, stopped run is continued from its end with a Range
 * request; a server that sends the whole file again starts it over.
 */
public class SplitDownloadTask extends ReaderNetTask {
    /** onState: connecting, connected, receiving */
    public static final int STATE_CONNECTING = 10;
    public static final int STATE_CONNECTED = 11;
    public static final int STATE_RECEIVING = 12;
    /** onEvent's status: 0 done, or the failure; onStateWithData's status: terminated */
    public static final int FINISHED = 0;
    public static final int ERROR_NETWORK = -3;
    public static final int ERROR_FILE = -4;
    public static final int TERMINATED = -2;

    private final String filePath;
    private final RequestMsg msg;
    private final AudioDownloadListener listener;
    /**
     * This field is volatile because terminate() is called from a thread other than the one
     * running run(), and run() must see the change.
     */
    private volatile boolean terminated = false;

    public SplitDownloadTask(String filePath, RequestMsg msg, AudioDownloadListener listener) {
        this.filePath = filePath;
        this.msg = msg;
        this.listener = listener;
        mUrl = msg.url;
    }

    /** Stops the transfer at its next read; the listener hears onStateWithData(TERMINATED). */
    public void terminate() {
        terminated = true;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // The bytes already on disk are the resume point. For example, a 1000-byte file leads to
        // the header "bytes=1000-".
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (terminated) {
                // A task stopped before it connects reports TERMINATED with no data bundle.
                listener.onStateWithData(TERMINATED, null);
                return;
            }
            listener.onState(STATE_CONNECTING);
            // The request's headers are copied, so adding Range never changes the RequestMsg.
            HashMap<String, String> headers = new HashMap<String, String>(msg.headers);
            if (done > 0) {
                headers.put("Range", "bytes=" + done + "-");
            }
            conn = HttpHelper.openConnection(mUrl, headers, ReaderApplication.getApplicationImp());
            listener.onState(STATE_CONNECTED);
            boolean resumed = done > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) {
                done = 0;
            }
            long length = conn.getContentLength();
            // The total adds the bytes already on disk to the body length. For example, 1000 plus
            // 500 gives 1500. An unknown length of -1 stays -1.
            long total = length < 0 ? -1 : done + length;
            Bundle data = new Bundle();
            data.putString("url", mUrl);
            File dir = file.getParentFile();
            // A missing parent folder that cannot be created fails with ERROR_FILE before the body
            // is read.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                listener.onEvent(ERROR_FILE, data);
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file, resumed);
            listener.onState(STATE_RECEIVING);
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The flag is checked after each read, so the chunk just read is dropped and not
                // written.
                if (terminated) {
                    listener.onStateWithData(TERMINATED, data);
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                // When the total is unknown, progress is reported with the byte count so far
                // standing for the total.
                listener.handleProgress(data, done, total < 0 ? done : total);
                listener.onProgressChanged(done, total < 0 ? done : total);
            }
            // The file is closed before FINISHED is sent, so its data is flushed when the listener
            // acts on it. Setting out to null keeps finally from closing it a second time.
            out.close();
            out = null;
            listener.onEvent(FINISHED, data);
        } catch (IOException e) {
            // Any IOException counts as ERROR_NETWORK, including a failed write to the file, and
            // it is reported without a data bundle.
            listener.onEvent(ERROR_NETWORK, null);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                // The connection is released on every path, including an early return.
                conn.disconnect();
            }
        }
    }
}
