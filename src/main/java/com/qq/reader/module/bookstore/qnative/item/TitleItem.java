/*
 * Holds a title and its id, both parsed as strings from JSON, so a numeric id arrives in its text
 * form.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

public class TitleItem extends CardItem {
    private String id;
    private String title;

    @Override
    public void parseData(JSONObject params) {
        id = params.optString("id");
        title = params.optString("title");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
