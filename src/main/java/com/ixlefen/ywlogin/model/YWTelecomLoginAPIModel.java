/*
 * Parses a raw telecom response string itself, throwing JSONException when it is not a JSON
 * object, and keeps result, msg and a data object.
 */
package com.ixlefen.ywlogin.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [{"result":0,"data":null,"msg":"success","responseData":null}]
 */
public class YWTelecomLoginAPIModel {

    public int result;
    public String msg;
    public JSONObject data;

    public YWTelecomLoginAPIModel(String contentString) throws JSONException {
        JSONObject json = new JSONObject(contentString);
        this.result = json.optInt("result");
        this.msg = json.optString("msg");

        // Key presence, not value, decides here: a data key set to null still wins, so data stays
        // null and responseData is never read.
        if (json.has("data")) {
            this.data = json.optJSONObject("data");
        } else if (json.has("responseData")) {
            this.data = json.optJSONObject("responseData");
        }
    }
}
