/*
 * Advances a danmaku once per frame: each move adds the inherited speed to the inherited offset
 * and returns the new offset, and accept lets every danmaku be shown.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.render.Danmaku;

/**
 * 弹幕播放效果
 */
public class ScrollDanmakuMotion extends DanmakuMotion {

  private long lastTimestamp, currentTime, elapsed;

  public ScrollDanmakuMotion(int boundsWidth, int boundsHeight) {
    super(boundsWidth, boundsHeight);
  }


  @Override
  public int move(Danmaku danmaku, int duration, int controller) {

    currentTime = System.currentTimeMillis();
    // lastTimestamp is 0 only before the first move after construction or reset, so elapsed is
    // measured from the second call on.
    if (lastTimestamp > 0) {
      elapsed = currentTime - lastTimestamp;
    }

    lastTimestamp = currentTime;

    int dpms = ((int) Math.ceil((float) duration * speed / controller));
    offset = speed + offset;

    return offset;
  }

  @Override
  public boolean accept(Danmaku danmaku) {
    return true;
  }

  @Override
  public void reset(int boundsWidth, int boundsHeight) {
    super.reset(boundsWidth, boundsHeight);
    lastTimestamp = 0;
    currentTime = 0;
    elapsed = 0;
  }
}
