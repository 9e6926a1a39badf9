/*
 * FeedBaseCard's long-click handler calls onCardRemoveRequested with the card; the implementer
 * decides what removal means.
 */
package com.qq.reader.module.feed.data.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

/**
 * 卡片被用户要求移除(长按/侧滑)与移除完成的回调, 由持有卡片的页面实现
 */
public interface FeedCardRemovedListener {
    void onCardRemoveRequested(BaseCard card);

    void onCardRemoved(BaseCard card);
}
