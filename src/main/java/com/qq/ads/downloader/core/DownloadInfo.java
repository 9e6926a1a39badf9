/*
 * Mutable record of one download: its identity, URL, target directory, progress counters, result
 * code, status and extra JSON text. DownloadManager keeps these records in memory and saves them
 * through the database helper. A DownloadJob updates progress and status on them from its worker
 * thread.
 */
package com.qq.ads.downloader.core;

import com.qq.e.downloader.log.JsonBuilder;

import java.util.concurrent.atomic.AtomicInteger;

class DownloadInfo {
  private final String downloadId;
  private final String url;
  private final String savePath;
  private final long createTime;
  private long progress;
  private long total;
  private int code;
  /**
   * An AtomicInteger makes status changes from worker and binder threads visible at once. The code
   * uses 1 new, 2 prepared, 3 downloading, 4 paused, 5 completed and 6 failed.
   */
  private volatile AtomicInteger status;
  /**
   * Stays -1 until addTask copies the id of a stored row with the same download id.
   */
  private int taskId = -1;
  private final JsonBuilder extraInfo;
  private int kind;

  public DownloadInfo(String downloadId, String url, String savePath) {
    // A new task has no stored id, the current time, zero progress and total, code -1, status 1,
    // kind 0 and no extras.
    this(-1, downloadId, url, savePath, System.currentTimeMillis(), 0, 0, -1, 1, 0, null);
  }

  public DownloadInfo(int taskId, String downloadId, String url, String savePath, long createTime, long progress, long total, int code, int status, int kind, String extras) {
    this.taskId = taskId;
    this.downloadId = downloadId;
    this.url = url;
    this.savePath = savePath;
    this.createTime = createTime;
    this.progress = progress;
    this.total = total;
    this.code = code;
    this.status = new AtomicInteger(status);
    this.kind = kind;
    this.extraInfo = new JsonBuilder(extras);
  }

  public int getKind() {
    return kind;
  }

  public int getTaskId() {
    return taskId;
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }

  public String getDownloadId() {
    return downloadId;
  }

  public String getUrl() {
    return url;
  }

  public String getSavePath() {
    return savePath;
  }

  public long getCreateTime() {
    return createTime;
  }

  public long getProgress() {
    return progress;
  }

  public void setProgress(long progress) {
    this.progress = progress;
  }

  public long getTotal() {
    return total;
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public int getStatus() {
    return status.get();
  }

  public void setStatus(int status) {
    this.status.set(status);
  }

  public String getExtraInfo() {
    return extraInfo.toString();
  }
}
