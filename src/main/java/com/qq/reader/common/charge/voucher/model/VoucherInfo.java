/*
 * Holds one voucher as read from a JSON object: parseJson fills every field in one pass, and the
 * getters hand the values back, with the help text passed through StringUtils.stripSpaces each
 * time it is read.
 */
package com.qq.reader.common.charge.voucher.model;

import com.qq.reader.readengine.layout2.StringUtils;

import org.json.JSONObject;

public class VoucherInfo {
    private String endTime;
    private String helpInfo;
    private String voucherId;
    private int scope;
    private String scopeStr;
    private String startTime;
    private String title;
    private int type;
    private String typeStr;
    private String url;
    private int value;

    /**
     * A null object leaves every field as it was. A missing key reads as an empty string from
     * optString and as 0 from optInt, so a sparse object overwrites earlier values instead of
     * keeping them. The keys endtime, starttime, helpinfo and id differ from the field names.
     */
    public void parseJson(JSONObject jSONObject) {
        if (jSONObject != null) {
            this.endTime = jSONObject.optString("endtime");
            this.startTime = jSONObject.optString("starttime");
            this.helpInfo = jSONObject.optString("helpinfo");
            this.voucherId = jSONObject.optString("id");
            this.scopeStr = jSONObject.optString("scopeStr");
            this.title = jSONObject.optString("title");
            this.typeStr = jSONObject.optString("typeStr");
            this.url = jSONObject.optString("url");
            this.scope = jSONObject.optInt("scope");
            this.type = jSONObject.optInt("type");
            this.value = jSONObject.optInt("value");
        }
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getHelpInfo() {
        return this.helpInfo != null ? StringUtils.stripSpaces(this.helpInfo, true) : this.helpInfo;
    }

    public int getScope() {
        return this.scope;
    }

    public String getScopeStr() {
        return this.scopeStr;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getTypeStr() {
        return this.typeStr;
    }

    public String getUrl() {
        return this.url;
    }
}
