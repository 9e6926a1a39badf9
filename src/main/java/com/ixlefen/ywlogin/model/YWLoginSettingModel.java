/*
 * Reads the operatorPhonelogin setting as a string from JSON; a missing key yields an empty
 * string.
 */
package com.ixlefen.ywlogin.model;

import org.json.JSONObject;

public class YWLoginSettingModel extends YWLoginBaseModel {
    public String operatorPhonelogin;

    public YWLoginSettingModel(JSONObject json) {
        super(json);
        this.operatorPhonelogin = json.optString("operatorPhonelogin");
    }
}
