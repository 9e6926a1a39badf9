/*
 * Holds the token set returned by a telecom login, copied from one JSON object after the base
 * model receives it.
 */
package com.ixlefen.ywlogin.model;

import org.json.JSONObject;

/*
 "accessToken":"<ACCESS_TOKEN>",
        "atExpiresIn":<TIMESTAMP>,
        "refreshToken":"<REFRESH_TOKEN>",
        "rfExpiresIn":<TIMESTAMP>,
        "timeStamp":<TIMESTAMP>,
        "openId":"<OPEN_ID>",
        "loginMode":"1",
        "userRiskRating":"0",
        "ipRiskRating":"1"
 */
public class YWTelecomLoginModel extends YWTelecomLoginBaseModel {
    /**
     * accessToken is the value the login view model passes on to phone auto-login.
     */
    public String accessToken;
    public long atExpiresIn;
    public String refreshToken;
    public long rfExpiresIn;
    public long timeStamp;
    public String openId;
    /**
     * The sample shows loginMode and both risk ratings as quoted strings, so they are read with
     * optString; a missing string key gives an empty string, a missing numeric key 0.
     */
    public String loginMode;
    public String userRiskRating;
    public String ipRiskRating;

    public YWTelecomLoginModel(JSONObject json) {
        super(json);
        this.accessToken = json.optString("accessToken");
        this.atExpiresIn = json.optLong("atExpiresIn");
        this.refreshToken = json.optString("refreshToken");
        this.rfExpiresIn = json.optLong("rfExpiresIn");
        this.timeStamp = json.optLong("timeStamp");
        this.openId = json.optString("openId");
        this.loginMode = json.optString("loginMode");
        this.userRiskRating = json.optString("userRiskRating");
        this.ipRiskRating = json.optString("ipRiskRating");
    }
}
