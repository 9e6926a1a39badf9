/*
 * Receives a download-info query's result, as success or failure.
 */
package com.qq.downloader;

/**
 * The answer of GdtAppDownloadManager.queryDownloadInfo.
 */
public interface GdtDownloadQueryListener {
    void onSuccess(GdtDownloadAppInfo downloadInfo);

    void onFail(GdtDownloadAppInfo downloadInfo);
}
