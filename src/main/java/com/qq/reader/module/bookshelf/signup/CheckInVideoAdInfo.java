/*
 * Turns a check-in reward-video JSON object into an ad description, filling the inherited fields
 * plus an ad id, title and subtitle.
 */
package com.qq.reader.module.bookshelf.signup;

import org.json.JSONObject;

public class CheckInVideoAdInfo extends QueryVideoAdInfo {
    protected String adid;
    protected String title;
    protected String subTitle;

    /**
     * Button text comes from rewardButtonText, not adTxt, and bid and typeName are never set, so
     * they stay null.
     */
    public CheckInVideoAdInfo(JSONObject json) {
        rewardType = json.optInt("type");
        bookicon = json.optString("icon");
        btnText = json.optString("rewardButtonText");
        gdtid = json.optString("videoTencentAdId");
        adid = json.optString("adId");
        title = json.optString("title");
        subTitle = json.optString("subTitle");
    }

    public String getAdid() {
        return adid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
