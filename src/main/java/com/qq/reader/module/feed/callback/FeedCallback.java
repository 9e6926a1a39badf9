/*
 * Tells an implementer when its content is shown or hidden.
 */
package com.qq.reader.module.feed.callback;

public interface FeedCallback {

  public void onShow();

  public void onHide();
}
