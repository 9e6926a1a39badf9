package com.ixlefen.ywlogin.model;

import org.json.JSONObject;

/**
 * Base of the models read from the account server's JSON replies.
 */
public class YWLoginBaseModel {

    public YWLoginBaseModel(JSONObject json) {
    }
}
