package com.torratro.downloader.net.listener;

/**
 * Told how much of a download has come: bytes read so far, the whole length (-1 when unknown), and
 * whether it is done.
 */
public interface ProgressListener {
    void updateProgress(long bytesRead, long contentLength, boolean done);
}
