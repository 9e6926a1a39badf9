/*
 * Holds a telecom pre-login result, chiefly the access code used for the next login step, and maps
 * the operator code to a numeric type.
 */
package com.ixlefen.ywlogin.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class YWTelecomPreLoginModel extends YWTelecomLoginBaseModel {
    /*
    {"accessCode":"<ACCESS_CODE>","expiredTime":1817,"operatorType":"CT","number":"<PHONE_NUMBER>"}
     */
    public String accessCode;
    public int expiredTime;
    public String operatorType;
    public String number;

    public YWTelecomPreLoginModel(JSONObject json) {
        super(json);
        this.accessCode = json.optString("accessCode");
        this.operatorType = json.optString("operatorType");
        // expiredTime is read as an int; the sample value 1817 fits, and a missing key gives 0.
        this.expiredTime = json.optInt("expiredTime");
        this.number = json.optString("number");
    }

    //手机号类型，0：无电信，1：移动，2：联通，3：电信
    public int telecomType() {
        int telecomType = 0;
        if (!TextUtils.isEmpty(this.operatorType)) {
            // Matching is exact and case-sensitive: "CT" gives 3, while "ct" or any unknown code
            // falls through to 0.
            if ("CT".equals(this.operatorType)) {
                telecomType = 3;
            } else if ("CU".equals(this.operatorType)) {
                telecomType = 2;
            } else if ("CM".equals(this.operatorType)) {
                telecomType = 1;
            }
        }
        return telecomType;
    }
}
