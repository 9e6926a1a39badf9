/*
 * Callback with one hook per item event (added, shown, hidden, removed) plus one for clearing
 * everything.
 */
package com.qq.reader.module.danmaku.callback;

import com.qq.reader.module.danmaku.model.DanmakuItem;

public interface DanmakuListener {
    void onAdd(DanmakuItem danmakuItem);

    void onClear();

    void onHide(DanmakuItem danmakuItem);

    void onRemove(DanmakuItem danmakuItem);

    void onShow(DanmakuItem danmakuItem);
}
