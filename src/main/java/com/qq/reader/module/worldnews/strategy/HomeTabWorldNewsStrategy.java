package com.qq.reader.module.worldnews.strategy;

/**
 * 首页 tab 的显示策略: the home tabs show the newest world news as soon as they register, a few
 * times a day with the default gap between two.
 */
public class HomeTabWorldNewsStrategy extends WorldNewsStrategy {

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
        return true;
    }
}
