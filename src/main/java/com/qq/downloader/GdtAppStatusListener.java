/*
 * Callbacks for an ad-promoted app's life from download through install to opening. Each one
 * receives the GdtDownloadAppInfo of the app concerned.
 */
package com.qq.downloader;

/**
 * Told of each state of an app that an ad downloads, installs and opens (GdtAppDownloadConstants.Status).
 */
public interface GdtAppStatusListener {
    void onStartDownload(GdtDownloadAppInfo downloadInfo);

    void onResumeDownload(GdtDownloadAppInfo downloadInfo);

    void onPauseDownload(GdtDownloadAppInfo downloadInfo);

    void onCancelDownload(GdtDownloadAppInfo downloadInfo);

    void onDownloadComplete(GdtDownloadAppInfo downloadInfo);

    void onDownloadError(GdtDownloadAppInfo downloadInfo);

    void onProgressUpdate(GdtDownloadAppInfo downloadInfo);

    void onInstallStart(GdtDownloadAppInfo downloadInfo);

    /**
     * Implementers must override this name exactly as spelled, "Successed", or their method is not
     * called.
     */
    void onInstallSuccessed(GdtDownloadAppInfo downloadInfo);

    void onInstallError(GdtDownloadAppInfo downloadInfo);

    void onOpenedSuccess(GdtDownloadAppInfo downloadInfo);

    void onOpenedError(GdtDownloadAppInfo downloadInfo);
}
