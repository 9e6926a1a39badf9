/*
 * Parses one tag entry from JSON into private fields. Missing keys give 0 for id and empty strings
 * for the text fields, and the getters return those parsed values.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

public class TagItem extends CardItem {
    private String img;
    private String label;
    private String name;
    private String intro;
    private String value;
    private int id;

    @Override
    public void parseData(JSONObject params) {
        // params must not be null: there is no null check, so a null object throws
        // NullPointerException.
        id = params.optInt("id");
        label = params.optString("label");
        name = params.optString("name");
        img = params.optString("img");
        intro = params.optString("intro");
        value = params.optString("value");
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIntro() {
        return intro;
    }
}
