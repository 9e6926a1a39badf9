package com.qq.reader.cservice.download.book;

/**
 * Hears how a book's download (DownloadTask) goes.
 */
public interface DownloadListener {
    /** the book is to be bought before it can be downloaded */
    void onDownloadStart(DownloadEvent e);

    /** the book is on the device; e's download data is its file */
    void onDownloadSuccess(DownloadEvent e);

    void onDownloadFailed(DownloadEvent e);
}
