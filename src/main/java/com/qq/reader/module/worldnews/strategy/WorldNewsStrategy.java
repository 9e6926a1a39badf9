/*
 * Base display policy the controller reads for each provider. Each default is inactive: no
 * interval, no per-day counting, a zero cap, no immediate fetch, no ticker and no skip, while the
 * strategy stays enabled; subclasses override what they need.
 */
package com.qq.reader.module.worldnews.strategy;

import com.qq.reader.common.config.AppConfig;

/**
 * 显示策略
 */
public abstract class WorldNewsStrategy {

    int defaultPriority = 666;
    int maxCount = 3;
    public int defaultLimit = AppConfig.mediumBufferSize;
    public int defaultIntervalMs = AppConfig.cacheTimeoutMillis;

    /**
     * 间隔多长时间显示一次
     */
    public long getIntervalMillis() {
        // With 0, the controller's interval check holds only if the clock has gone back.
        return 0;
    }

    /**
     * 是否按天统计显示次数
     */
    public boolean isCountedPerDay() {
        return false;
    }

    /**
     * 每天最多显示多少次
     */
    public int getMaxCount() {
        return 0;
    }

    /**
     * 注册时是否立即刷新数据
     */
    public boolean shouldShowImmediately() {
        return false;
    }

    /**
     * 是否启用定时显示
     */
    public boolean shouldDelayShow() {
        return false;
    }

    /**
     * 已经显示过时是否不再显示
     */
    public boolean shouldSkipWhenDisplayed() {
        return false;
    }

    /**
     * 是否可用
     */
    public boolean isEnabled() {
        return true;
    }

}
