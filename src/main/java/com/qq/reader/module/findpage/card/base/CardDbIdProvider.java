package com.qq.reader.module.findpage.card.base;

/**
 * 流里的卡片在本地流缓存里的 id, 加载更多时从最后一张卡片之后读起
 */
public interface CardDbIdProvider {
    String getCardDBId();
}
