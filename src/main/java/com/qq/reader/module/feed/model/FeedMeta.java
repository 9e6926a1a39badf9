package com.qq.reader.module.feed.model;

/**
 * 列表Item元数据
 */
public class FeedMeta {

  /**
   * 来源
   */
  public String source;

  /**
   * 作者
   */
  public String author;
}
