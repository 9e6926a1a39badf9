/*
 * Plain data for one danmaku: send time, priority, color, text and extra info, with no checks in
 * any setter.
 */
package com.qq.reader.module.danmaku.model;

public class DanmakuItem {
  /** 发送时间  */
  private int time;
  /** 优先级  */
  private int priority;
  /** 显示颜色  */
  private String color;
  /** 显示内容  */
  private String text;
  /** 显示的其他信息 */
  private String extra;

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public int getTime() {
    return time;
  }

  public void setTime(int time) {
    this.time = time;
  }

  public int getPriority() {
    return priority;
  }

  /**
   * A non-empty color is what makes BubbleDanmaku reserve room for an icon.
   */
  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  /**
   * BaseDanmaku copies priority once when built, so later changes here do not reach an existing
   * danmaku.
   */
  public void setPriority(int priority) {
    this.priority = priority;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
