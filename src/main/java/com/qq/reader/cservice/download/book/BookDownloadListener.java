package com.qq.reader.cservice.download.book;

/**
 * Three lifecycle callbacks, each receiving the DownloadBookTask it concerns.
 */
public abstract interface BookDownloadListener
{
  public abstract void onAdded(DownloadBookTask task);
  
  public abstract void onCompleted(DownloadBookTask task);
  
  public abstract void onStarted(DownloadBookTask task);
}
