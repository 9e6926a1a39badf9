/*
 * Predicate that decides whether a danmaku item is accepted.
 */
package com.qq.reader.module.danmaku.engine;

import com.qq.reader.module.danmaku.model.DanmakuItem;

public interface DanmakuFilter {
    boolean accept(DanmakuItem danmakuItem);
}
