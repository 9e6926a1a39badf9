/*
 * Wraps an OkHttp response body so that reading it reports download progress. Content type and
 * length pass straight through, while source() wraps the underlying source in a counting
 * ForwardingSource and buffers it. Each read adds to a running total and passes that total, the
 * declared length and an end-of-stream flag to the listener.
 */
package com.torratro.downloader.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.torratro.downloader.net.listener.ProgressListener;
import com.torratro.util.DebugLog;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener listener;
    /**
     * Created on first use and then reused, so every caller shares one stream and one byte count.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    // Counts the bytes read so far and reports them to the listener after every read.
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read returning -1 marks the end and adds nothing: reads of 8192, 100 and then
                // -1 report 8192, 8292 and 8292, with only the last flagged as finished.
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                if(DebugLog.isEnabled())
                    DebugLog.logDetail("DOWNLOAD", DebugLog.TAG, "download pic has downloaded data size = " + totalBytes);
                // The declared length can be -1 when the server gave none, so listeners must not
                // divide by it blindly.
                listener.updateProgress(totalBytes, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
