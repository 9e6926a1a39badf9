package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * A book's intro of its detail page ("introinfo").
 */
public class BookIntroItem extends CardItem {

    private String intro;

    @Override
    public void parseData(JSONObject json) {
        intro = json.optString("intro");
    }

    public String getIntro() {
        return intro;
    }
}
