/*
 * Reads a downloaded picture whole from the file path in info.picUrl and hands it to the callback
 * on the calling thread. If cancel was called, the result is reported as CANCELED instead.
 */
package com.torratro.downloader.stats;

import com.torratro.downloader.net.progress.FetchResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A downloaded picture (source 1): read from the file its url names.
 */
public class PicDownloadFetcher extends PicFetcher {
    private volatile boolean canceled;

    @Override
    public void fetch(Map<String, String> defaultHeaders) throws IOException {
        FetchResult result = new FetchResult();
        File file = new File(info.picUrl);
        // A missing or unreadable file throws here, out of fetch, and the callback is never told.
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read may return fewer bytes than asked for, so the loop keeps reading until the
            // buffer is full or the stream reports its end.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            result.data = data;
            result.status = FetchResult.Status.SUCCESS;
        } finally {
            in.close();
        }
        // When handleCancel returns true it has already sent the CANCELED result, so onResult runs
        // once either way.
        if (!handleCancel(result)) {
            callback.onResult(result);
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    protected boolean handleCancel(FetchResult result) {
        if (canceled) {
            result.status = FetchResult.Status.CANCELED;
            callback.onResult(result);
        }
        return canceled;
    }
}
