/*
 * Holds a generic API response read from one JSON object; a missing key leaves code 0, message
 * empty and data null.
 */
package com.ixlefen.ywlogin.model;

import org.json.JSONObject;

public class YWLoginAPIModel extends YWLoginBaseModel {
    public int code;
    public String message;
    public JSONObject data;

    public YWLoginAPIModel(JSONObject json) {
        super(json);
        this.code = json.optInt("code");
        this.message = json.optString("message");
        this.data = json.optJSONObject("data");
    }
}
