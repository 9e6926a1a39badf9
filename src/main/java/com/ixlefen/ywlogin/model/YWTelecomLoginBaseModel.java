package com.ixlefen.ywlogin.model;

import org.json.JSONObject;

/**
 * Base of the models read from the operator login SDK's JSON replies.
 */
public class YWTelecomLoginBaseModel {

    public YWTelecomLoginBaseModel(JSONObject json) {
    }
}
