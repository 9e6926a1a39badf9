package com.qq.reader.module.findpage.card.base;

/**
 * 置顶在发现页信息流上方的卡片: 不进流缓存, 也不作为加载更多的位置
 */
public interface TopCard {
}
