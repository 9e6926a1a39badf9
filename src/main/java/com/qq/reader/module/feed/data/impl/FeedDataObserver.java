/*
 * A single-method listener called when feed data changes, with no arguments.
 */
package com.qq.reader.module.feed.data.impl;

public interface FeedDataObserver {

  public void change();
}
