package com.qq.reader.liveshow.listener;

import com.qq.reader.liveshow.model.im.message.gift.GiftMessage;

/**
 * Told when a gift item has played its show (slide in, count, fade out).
 */
public interface GiftShowListener {
    void onShowFinished(GiftMessage gift);
}
