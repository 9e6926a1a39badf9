/*
 * Factory callback that builds a DanmakuDisplay for one DanmakuItem from the engine's
 * DanmakuContext and a DanmakuConfig.
 */
package com.qq.reader.module.danmaku.callback;

import com.qq.reader.module.danmaku.display.DanmakuDisplay;
import com.qq.reader.module.danmaku.engin.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;

public interface DanmakuCreator {
    DanmakuDisplay create(DanmakuItem danmakuItem, DanmakuContext danmakuContext, DanmakuConfig danmakuConfig);
}
