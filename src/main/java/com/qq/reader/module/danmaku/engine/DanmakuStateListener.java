/*
 * Adapts the general DanmakuListener events into per-item state callbacks. Enqueued maps to added,
 * drawn to shown and released to passed, and a frame with nothing shown triggers updateDeltaTime,
 * while prepared is ignored. None of these defaults calls onItemRemoved, so it is only invoked
 * from outside this file.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.model.DanmakuItem;

/**
 * 弹幕状态监听: 加入, 显示, 划过, 移除; 某帧没有弹幕显示时通知本轮结束
 */
public interface DanmakuStateListener extends DanmakuListener {
  void onItemAdded(DanmakuItem item);

  void onItemShown(DanmakuItem item);

  void onItemPassed(DanmakuItem item);

  void onItemRemoved(DanmakuItem item);

  void updateDeltaTime();

  @Override
  default void onDanmakuEnqueued(DanmakuItem item) {
    onItemAdded(item);
  }

  @Override
  default void onDanmakuPrepared(DanmakuItem item) {
  }

  @Override
  default void onDanmakuDrawn(DanmakuItem item) {
    onItemShown(item);
  }

  @Override
  default void onDanmakuReleased(DanmakuItem item) {
    onItemPassed(item);
  }

  @Override
  default void onNoDanmakuShown() {
    updateDeltaTime();
  }
}
