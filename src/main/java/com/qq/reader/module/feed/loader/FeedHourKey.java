/*
 * Pairs the hour current at construction with an integer index.
 */
package com.qq.reader.module.feed.loader;

public class FeedHourKey {
    public String hourKey;
    public int index;

    public FeedHourKey() {
        hourKey = FeedTimeUtil.currentHour();
    }
}
