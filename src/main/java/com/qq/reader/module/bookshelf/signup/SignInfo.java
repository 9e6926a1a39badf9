/*
 * Keeps a user's weekly check-in state: the per-day items, the current and consecutive day counts,
 * and the optional reward-video offer. Day lookups first fold the current day into the week and
 * cap it by the item count. They then find items either by list position or by their weekId.
 */
package com.qq.reader.module.bookshelf.signup;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 用户签到的信息
 */
public class SignInfo implements Serializable {
    /**
     * Wrapped so that single calls such as get and size are synchronized.
     */
    public List<SignReward.DailySignItem> mItems = Collections.synchronizedList(new ArrayList<>());
    public long mTimestamp = 0;
    public int mCurrentSignDay;                  // 当前签到到几天了
    public int mContinuedSignDay;                // 连续签到天数
    public boolean mAlreadySigned = false;
    public int mTotalSupplyCount = -1;
    public QueryVideoAdInfo rewardVideoInfo;
    public String videoAdResignTitle;
    public String videoAdResignId;

    /**
     * Subtracts 7 once, so day 9 becomes 2 and day 15 becomes 8, then caps by the item count: with
     * 7 items day 15 gives 7, and an empty list gives 0.
     */
    public int getCurrentSignDay() {
        int day = mCurrentSignDay > 7 ? mCurrentSignDay - 7 : mCurrentSignDay;
        return Math.min(day, mItems.size());
    }

    /**
     * 返回第 signDay 天之前未签到的日期
     */
    public List<SignReward.DailySignItem> getMissDaysTillNow(int signDay) {
        if (mItems.size() != 0) {
            final ArrayList<SignReward.DailySignItem> list = new ArrayList<SignReward.DailySignItem>();
            try {
                for (int i = 0; i < signDay - 1 && i < mItems.size(); i++) {
                    // 0 表示未签到
                    if (mItems.get(i).mSignedType == 0) {
                        list.add(mItems.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
        return null;
    }


    public String getVideoAdResignTitle() {
        return videoAdResignTitle;
    }

    public String getVideoAdResignId() {
        return videoAdResignId;
    }

    /**
     * Both the ad id and the button text must be non-empty.
     */
    public boolean isShowVideodAd() {
        if (rewardVideoInfo != null && !TextUtils.isEmpty(rewardVideoInfo.getGdtid()) && !TextUtils.isEmpty(rewardVideoInfo.getBtnText())) {
            return true;
        }
        return false;
    }

    /**
     * Assumes rewardVideoInfo is set, for example after isShowVideodAd returned true.
     */
    public String getVideoAdtip() {
        return rewardVideoInfo.getBtnText();
    }

    /**
     * Matches by weekId, not position, and wraps after day 7, so today 7 looks for weekId 1.
     * Returns null when no item carries that id.
     */
    public SignReward.DailySignItem getNextDaySignItem() {
        int todayId = getCurrentSignDay();
        int nextTodayId = todayId + 1;

        if (nextTodayId > 7) {
            nextTodayId -= 7;
        }
        try {
            Iterator it = mItems.iterator();
            while (it.hasNext()) {
                SignReward.DailySignItem element = (SignReward.DailySignItem) it.next();
                if (element.weekId == nextTodayId) {
                    return element;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasTryLuckdraw() {
        return false;
    }

    /**
     * Reads by position at today minus one; when today is 0 the index is -1, the exception is
     * swallowed and the answer is false.
     */
    public boolean isCheckInToday() {
        boolean b = false;
        try {
            SignReward.DailySignItem checkInItem = mItems.get(getCurrentSignDay() - 1);
            b = checkInItem.mSignedType != 0;
        } catch (Exception ignore) {
        }
        return b;

    }

    /**
     * 返回今天对应的签到项
     */
    public SignReward.DailySignItem getTodaySignItem() {
        int todayId = getCurrentSignDay();
        Iterator it = mItems.iterator();
        while (it.hasNext()) {
            SignReward.DailySignItem element = (SignReward.DailySignItem) it.next();
            if (element != null && todayId == element.weekId) {
                return element;
            }
        }
        return null;
    }

    public QueryVideoAdInfo getRewardVideoInfo() {
        return rewardVideoInfo;
    }

    @Override
    public String toString() {
        return "SignInfo{" +
                "mItems=" + mItems +
                '}';
    }
}
