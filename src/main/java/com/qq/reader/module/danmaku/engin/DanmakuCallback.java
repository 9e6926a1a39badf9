/*
 * Links a danmaku track to the danmaku supply: it asks to fill the retainer with new items and
 * hands back danmaku that have been removed.
 */
package com.qq.reader.module.danmaku.engin;

import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.render.Danmaku;

/**
 * 弹幕轨道向缓存要新弹幕, 并交还移出屏幕的弹幕
 */
public interface DanmakuCallback {
    boolean fillDanmaku(DanmakuRetainer retainer, DanmakuContext danmakuConfig);

    void onDanmakuRemoved(Danmaku danmaku, DanmakuRetainer retainer, DanmakuContext danmakuConfig);
}
