package com.qq.reader.cservice.download.book;

/**
 * Three lifecycle callbacks, each receiving the BookTask it concerns.
 */
public abstract interface BookDownloadListener
{
  public abstract void onAdded(BookTask task);
  
  public abstract void onCompleted(BookTask task);
  
  public abstract void onStarted(BookTask task);
}
