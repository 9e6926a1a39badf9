/*
 * Turns one danmaku data item into a drawable Danmaku object for the given retainer and context.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.engin.DanmakuRetainer;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.Danmaku;

/**
 * 按弹幕数据创建绘制对象
 */
public interface DanmakuBuilder {
  Danmaku createDanmaku(DanmakuItem item, DanmakuRetainer retainer, DanmakuContext config);
}
