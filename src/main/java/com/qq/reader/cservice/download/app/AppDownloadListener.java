/*
 * Listener for an app download's integer progress and its final success, with a message.
 */
package com.qq.reader.cservice.download.app;

public abstract interface AppDownloadListener
{
  public abstract void onFinished(boolean success, String message);
  
  public abstract void onProgress(int progress);
}
