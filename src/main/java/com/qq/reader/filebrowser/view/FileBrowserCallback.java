/*
 * Callback that delivers a FileBrowserItem together with a boolean result.
 */
package com.qq.reader.filebrowser.view;

public abstract interface FileBrowserCallback
{
  public abstract void onResult(FileBrowserItem item, boolean result);
}
