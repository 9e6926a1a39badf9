/*
 * Holds a width and a height as public ints, which start at zero.
 */
package com.qq.reader.module.feed.model;

public class FeedRange {

  /**
   * 宽
   */
  public int width;

  /**
   * 高
   */
  public int height;
}
