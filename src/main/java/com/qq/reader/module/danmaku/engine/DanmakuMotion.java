/*
 * Base class for how a danmaku moves along its track. reset sets the speed and track length and
 * places position and offset at the start: 0 for a positive speed, otherwise the track end.
 * Subclasses move it in move, and they decide in accept when the next danmaku may enter. getLeftX
 * adds the two moves onto the start.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.render.Danmaku;

/**
 * 弹幕运动方式: 每帧给出弹幕在轨道上的位置, speed为每帧移动的像素(负数向0移动)
 */
public abstract class DanmakuMotion {
  /** 每帧移动距离 */
  protected int speed;
  /** 轨道长度 */
  protected int viewportSize;
  /** 当前位置 */
  protected int position;
  /** 累计偏移 */
  protected int offset;
  /** 起点 */
  private int start;

  public DanmakuMotion(int speed, int viewportSize) {
    reset(speed, viewportSize);
  }

  /** 移动一帧, 返回新位置 */
  public abstract int move(Danmaku danmaku, int duration, int controller);

  /** 是否已让出足够距离, 可以放入下一条 */
  public abstract boolean accept(Danmaku danmaku);

  /** 回到起点: 向正方向移动从0开始, 向0移动从轨道末端开始 */
  public void reset(int speed, int viewportSize) {
    this.speed = speed;
    this.viewportSize = viewportSize;
    // A speed of 0 is not positive, so it starts at the track end, as a negative speed does.
    this.start = speed > 0 ? 0 : viewportSize;
    this.position = start;
    this.offset = start;
  }

  /** 弹幕左边当前的x: 子类移动position或offset, 两者都从起点算起 */
  public int getLeftX() {
    // Reduces to position + offset - start. For example, with speed -3 and a track of 720, start
    // is 720. If a subclass moves position to 717 and leaves offset at 720, getLeftX returns 717.
    // Right after reset it returns start.
    return start + (position - start) + (offset - start);
  }

  public int getOffset() {
    return offset;
  }

  public int getSpeed() {
    return speed;
  }
}
