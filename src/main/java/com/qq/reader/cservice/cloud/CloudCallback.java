/*
 * Callback that reports whether a CloudTask finished successfully.
 */
package com.qq.reader.cservice.cloud;

public interface CloudCallback {
  void onComplete(CloudTask task, boolean result);
}
