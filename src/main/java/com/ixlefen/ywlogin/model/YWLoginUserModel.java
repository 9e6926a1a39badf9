/*
 * Holds a logged-in user's identity and session values, copied field by field from one JSON object
 * after the base model receives it. Missing numeric keys become 0 and missing string keys become
 * empty strings, not null.
 */
package com.ixlefen.ywlogin.model;

import org.json.JSONObject;

public class YWLoginUserModel extends YWLoginBaseModel {
    //阅文用户的guid
    public long ywGuid;
    public String ywKey;
    public String ticket;
    public String sessionKey;
    public String autoLoginSessionKey;
    //sessionkey保活时间
    public int autoLoginKeepTime;
    //sessionkey到期时间
    public long autoLoginExpiredTime;

    public YWLoginUserModel(JSONObject json) {
        super(json);

        this.ywGuid = json.optLong("ywGuid");
        this.ywKey = json.optString("ywKey");
        this.ticket = json.optString("ticket");
        this.sessionKey = json.optString("sessionKey");
        this.autoLoginSessionKey = json.optString("autoLoginSessionKey");
        this.autoLoginKeepTime = json.optInt("autoLoginKeepTime");
        this.autoLoginExpiredTime = json.optLong("autoLoginExpiredTime");
    }
}
