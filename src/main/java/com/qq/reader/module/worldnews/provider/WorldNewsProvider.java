package com.qq.reader.module.worldnews.provider;

import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;

/**
 * 消息提供者
 */
public interface WorldNewsProvider {
    /**
     * 显示策略
     */
    WorldNewsStrategy getShowWorldNewsStrategy();
}
