/*
 * Flash-sale row that reports itself expired once the parsed end time has passed.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * 今日限时特价: 一行四本书, 活动结束("endTime", 秒)后卡片过期, 页面重新拉取
 */
public class FeedTodayFlashSaleCard extends FeedHor4BookCard {

    private long mEndTime;

    public FeedTodayFlashSaleCard(BaseNativePage pageObj, int firstLevelType, int secondLevelType) {
        super(pageObj, firstLevelType, secondLevelType);
    }

    @Override
    protected void parseExtra(JSONObject json) {
        super.parseExtra(json);
        // Seconds to milliseconds, e.g. endTime 90 becomes 90000; an absent value gives 0.
        mEndTime = json.optLong("endTime") * 1000;
    }

    @Override
    public boolean isExpired() {
        // An end time of 0 never expires.
        return mEndTime > 0 && System.currentTimeMillis() > mEndTime;
    }
}
