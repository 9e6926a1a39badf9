/*
 * Callback for completed and total bytes; DownloadJob records these and throttles notifications.
 */
package com.qq.ads.downloader.core;

interface ProgressListener {
  void onProgress(long completedSize, long fileSize);
}
