/*
 * Adds a tag list and a tag name to the summary-bearing feed info.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

public class FeedTagList extends FeedInfo {

  /**
   * 标签列表
   */
  public ArrayList<String> tags;
  /**
   * 目录名称
   */
  public String tagName;
}
