/*
 * Contract for one danmaku that can be sized, moved, drawn and recycled; BaseDanmaku implements
 * all of it except measure and draw2.
 */
package com.qq.reader.module.danmaku.render;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.qq.reader.module.danmaku.engine.DanmakuMotion;
import com.qq.reader.module.danmaku.model.DanmakuItem;

public interface Danmaku {

  int getPriority();

  /**
   * Source of the offset that layout turns into an x position.
   */
  DanmakuMotion getMotion();

  // 测量自身大小设置bounds
  void measure();

  // 重新布局(offset)
  int[] layout(int controllerWidth, int controllerHeight);

  // 是否可以显示
  boolean canDisplay();

  // 初始化, 重新绑定弹幕内容
  void init(DanmakuItem item, int boundsWidth, int boundsHeight);

  // 绘制
  void draw2(Canvas canvas, int position, int controllerWidth, int controllerHeight);

  // 数据
  DanmakuItem getItem();

  // 包围盒
  RectF getBounds();

  // 重置
  void reset();

}
