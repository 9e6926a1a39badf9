package com.qq.reader.module.feed.model;

/**
 * 描述类Item合集
 */
public class FeedInfo extends FeedMeta {

  /**
   * 摘要
   */
  public String summary;
}
