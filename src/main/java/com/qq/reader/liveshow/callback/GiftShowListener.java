package com.qq.reader.liveshow.callback;

import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;

/**
 * Told when a message that scrolled across a danmaku track has left it.
 */
public interface GiftShowListener {
    void onShowEnd(ChatMessage message);
}
