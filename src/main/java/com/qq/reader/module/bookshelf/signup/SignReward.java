/*
 * Holds the check-in reward catalogue: reward items grouped under integer keys, plus an optional
 * check-in video ad. Each query walks every group in insertion order and stops at the first
 * matching item. DailySignItem parses one day's JSON, building a SignItem per entry and stamping
 * each with that day's weekId, which SignInfo uses to find today's and tomorrow's entries.
 */
package com.qq.reader.module.bookshelf.signup;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到奖励
 */
public class SignReward {
    /**
     * Keeps groups in insertion order, so getAllSignItems returns items in the order the groups
     * were put in.
     */
    public Map<Integer, ArrayList<SignItem>> signItemGroups = new LinkedHashMap<Integer, ArrayList<SignItem>>(4, 0.8f);


    /**
     * Concatenates the lists group by group into a new list; no groups give an empty list, and a
     * group mapped to null would throw in addAll.
     */
    public ArrayList<SignItem> getAllSignItems() {
        ArrayList<SignItem> signItems = new ArrayList<>();
        if (signItemGroups.size() > 0) {
            Iterator<Integer> iterator = signItemGroups.keySet().iterator();
            while (iterator.hasNext()) {
                Integer groudId = iterator.next();
                ArrayList<SignItem> itemList = signItemGroups.get(groudId);
                signItems.addAll(itemList);
            }
        }
        return signItems;
    }

    public int[] rewardIds;

    /**
     * Returns true at the first item whose mItemId is 105, checking groups in order.
     */
    public boolean hasItemId105() {
        boolean hasItemId105 = false;
        if (signItemGroups.size() > 0) {
            Iterator<Integer> iterator = signItemGroups.keySet().iterator();
            while (iterator.hasNext()) {
                Integer groudId = iterator.next();
                ArrayList<SignItem> itemList = signItemGroups.get(groudId);
                for (int i = 0; i < itemList.size(); i++) {
                    SignItem signItem = itemList.get(i);
                    if (signItem.mItemId == 105) {
                        hasItemId105 = true;
                        return hasItemId105;
                    }
                }
            }
        }
        return hasItemId105;
    }

    public static class SignItem implements Serializable {

        public int mItemType;
        public int mCount;
        public String mPrize;                       // 奖品的名称
        public int mBookid;
        public String mExtInfo;
        public int mItemId;                         // 奖品id
        public boolean mNeedAddress;                // 是否直邮


        /**
         * Set from extinfo while parsing, then overwritten by DailySignItem.parseData with the
         * day's weekId.
         */
        private int weekId;

        /**
         * Absent keys fall back to false, 0 or an empty string. extinfo is read twice: as text, to
         * test whether a key name appears, and as an object, to read that key. isRewardVideo is
         * true only when the value is exactly 1.
         */
        public void parseData(JSONObject json) {
            mNeedAddress = json.optBoolean("needaddress");
            mCount = json.optInt("pcount", 0);
            mPrize = json.optString("prizeName");
            mExtInfo = json.optString("extinfo");
            mItemId = json.optInt("itemId");

            mBookid = json.optInt("innerid", 0);
            if (mExtInfo != null) {
                JSONObject object = json.optJSONObject("extinfo");
                if (mExtInfo.contains("isrewardvideo")) {
                    isRewardVideo = object.optInt("isrewardvideo") == 1 ? true : false;
                }
                if (mExtInfo.contains("weekId")) {
                    weekId = object.optInt("weekId");
                }
            }
        }

        public boolean isRewardVideo() {
            return isRewardVideo;
        }

        private boolean isRewardVideo;

        public int getWeekId() {
            return weekId;
        }

        public void setWeekId(int weekId) {
            this.weekId = weekId;
        }

    }

    /**
     * True at the first item of type 1 or 2 in any group, and false when there are no groups.
     */
    public boolean hasTypeOneOrTwoItem() {
        if (signItemGroups.size() > 0) {
            Iterator<Integer> iterator = signItemGroups.keySet().iterator();
            while (iterator.hasNext()) {
                Integer groudId = iterator.next();
                ArrayList<SignItem> itemList = signItemGroups.get(groudId);
                for (int i = 0; i < itemList.size(); i++) {
                    SignItem signItem = itemList.get(i);
                    if (signItem.mItemType == 1 || signItem.mItemType == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same walk as hasTypeOneOrTwoItem, but only type 2 counts.
     */
    public boolean hasTypeTwoItem() {
        if (signItemGroups.size() > 0) {
            Iterator<Integer> iterator = signItemGroups.keySet().iterator();
            while (iterator.hasNext()) {
                Integer groudId = iterator.next();
                ArrayList<SignItem> itemList = signItemGroups.get(groudId);
                for (int i = 0; i < itemList.size(); i++) {
                    SignItem signItem = itemList.get(i);
                    if (signItem.mItemType == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a non-null info with a non-empty title and ad id. It reads the protected fields
     * directly, which works because both classes share a package.
     */
    public boolean hasVideoAd() {
        if (checkInVideoInfo != null && !TextUtils.isEmpty(checkInVideoInfo.title) && !TextUtils.isEmpty(checkInVideoInfo.gdtid)) {
            return true;
        } else {
            return false;
        }
    }

    public CheckInVideoAdInfo checkInVideoInfo;//签到信息用的视频广告信息

    public void setCheckInVideoInfo(CheckInVideoAdInfo checkInVideoInfo) {
        this.checkInVideoInfo = checkInVideoInfo;
    }

    public CheckInVideoAdInfo getCheckInVideoInfo() {
        return checkInVideoInfo;
    }

    public static class DailySignItem implements Serializable {


        private static final long serialVersionUID = 2372229464945171814L;

        /**
         * 0 means not signed, and SignInfo treats any other value as signed.
         */
        public int mSignedType;
        public int weekId;

        private List<SignItem> signItems = new ArrayList<>();

        /**
         * Clears earlier items first, so parsing again replaces them. Each child gets this day's
         * weekId, overriding any weekId from its extinfo. A JSONException, such as an entry that
         * is not an object, stops the loop and keeps the items already added.
         */
        public void parseData(JSONObject json) {
            mSignedType = json.optInt("signed", 0);
            weekId = json.optInt("weekId", 0);

            JSONArray signInfosJson = json.optJSONArray("dailySignInfos");
            signItems.clear();
            if (signInfosJson != null) {
                try {
                    for (int i = 0, size = signInfosJson.length(); i < size; i++) {
                        SignItem tempSignItem = new SignItem();
                        tempSignItem.parseData(signInfosJson.getJSONObject(i));
                        tempSignItem.setWeekId(weekId);
                        signItems.add(tempSignItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getmSignedType() {
            return mSignedType;
        }

        public void setmSignedType(int mSignedType) {
            this.mSignedType = mSignedType;
        }

        public int getWeekId() {
            return weekId;
        }

        /**
         * Returns the live list, so changes made by callers affect this day.
         */
        public List<SignItem> getSignItems() {
            return signItems;
        }

    }
}
