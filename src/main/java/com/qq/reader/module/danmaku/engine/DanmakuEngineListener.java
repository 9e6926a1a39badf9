/*
 * Turns the general DanmakuListener events into a listener with named lifecycle callbacks.
 * Implementers write only the five abstract methods. Enqueued maps to added, drawn to started and
 * no-danmaku-shown to queue-empty, while prepared is ignored.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.model.DanmakuItem;

/**
 * 弹幕生命周期监听: 加入, 开始显示, 结束, 回收, 队列为空
 */
public interface DanmakuEngineListener extends DanmakuListener {
  void onDanmakuAdded(DanmakuItem item);

  void onDanmakuStarted(DanmakuItem item);

  void onDanmakuEnded(DanmakuItem item);

  void onDanmakuQueueEmpty();

  void onDanmakuRecycled(DanmakuItem item);

  @Override
  default void onDanmakuEnqueued(DanmakuItem item) {
    onDanmakuAdded(item);
  }

  @Override
  default void onDanmakuPrepared(DanmakuItem item) {
  }

  @Override
  default void onDanmakuDrawn(DanmakuItem item) {
    onDanmakuStarted(item);
  }

  @Override
  default void onDanmakuReleased(DanmakuItem item) {
    onDanmakuEnded(item);
    onDanmakuRecycled(item);
  }

  @Override
  default void onNoDanmakuShown() {
    onDanmakuQueueEmpty();
  }
}
