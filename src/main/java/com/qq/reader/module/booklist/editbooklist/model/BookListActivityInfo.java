/*
 * Holds one activity entry read from a JSON object by parse and exposes name, intro, picture URL
 * and qurl through getters; isValid tells whether any of the display fields has content.
 */
package com.qq.reader.module.booklist.editbooklist.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class BookListActivityInfo {

    private long actId;
    private String name;
    private String intro;
    private String picUrl;
    private String qurl;
    private String startTime;
    private String endTime;

    /**
     * Missing keys do not throw: optLong yields 0 and optString yields an empty string, which
     * isValid counts as absent.
     */
    public void parse(JSONObject activity) {
        actId = activity.optLong("actid");
        name = activity.optString("name");
        intro = activity.optString("intro");
        picUrl = activity.optString("picurl");
        qurl = activity.optString("qurl");
        startTime = activity.optString("starttime");
        endTime = activity.optString("endtime");
    }

    /*
     *   valid when any of name, intro or picture is present
     * */
    public boolean isValid() {
        return !(TextUtils.isEmpty(name) && TextUtils.isEmpty(intro) && TextUtils.isEmpty(picUrl));
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getQurl() {
        return qurl;
    }

}
