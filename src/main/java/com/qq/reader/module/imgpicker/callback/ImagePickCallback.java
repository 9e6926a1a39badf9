/*
 * Reports the stages of an image pick: start, file ready, failure with its throwable, and
 * completion.
 */
package com.qq.reader.module.imgpicker.callback;

import java.io.File;

public interface ImagePickCallback {

  public void onStart();

  public void onFileReady(File file);

  public void onFail(Throwable throwable);

  public void onComplete();
}
