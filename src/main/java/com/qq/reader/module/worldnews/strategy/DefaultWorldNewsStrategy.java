/*
 * Allows at most three shows per day per provider class, waits defaultIntervalMs between shows,
 * skips once a show is recorded, and has the controller start the ticker on registration instead
 * of fetching.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 默认显示策略
 */
public class DefaultWorldNewsStrategy extends WorldNewsStrategy {

    @Override
    public long getIntervalMillis() {
        return defaultIntervalMs;
    }

    @Override
    public boolean isCountedPerDay() {
        return true;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean shouldShowImmediately() {
        return false;
    }

    @Override
    public boolean shouldDelayShow() {
        return true;
    }

    @Override
    public boolean shouldSkipWhenDisplayed() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
