/*
 * The basic events of the danmaku engine. DanmakuEngineListener and DanmakuStateListener adapt
 * them into their own callbacks.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.model.DanmakuItem;

/**
 * 弹幕引擎事件: 入队, 准备好, 绘制, 释放, 以及某帧没有任何弹幕显示
 */
public interface DanmakuListener {
  void onDanmakuEnqueued(DanmakuItem item);

  void onDanmakuPrepared(DanmakuItem item);

  void onDanmakuDrawn(DanmakuItem item);

  void onDanmakuReleased(DanmakuItem item);

  void onNoDanmakuShown();
}
