package com.qq.reader.module.feed.model;

import org.json.JSONObject;

/**
 * Subclasses fill themselves from JSON and merge in updates; both methods return a FeedItem.
 */
public abstract class FeedItem {

  /**
   * 类型
   */
  public int type;

  /**
   * 标题
   */
  public String title;

  /**
   * json data parser
   */
  public abstract FeedItem parseJson(JSONObject tube);

  /**
   * used for data updating
   */
  public abstract FeedItem mergeFrom(FeedItem item);
}
