package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * The chapter row of a book's detail: its latest chapter (type 0), where the book comes from
 * (type 1) or a book whose chapters can't be read here (type 2), with its update time unless
 * hidden.
 */
public class DetailChapterItem extends CardItem {

    private int type;
    private String content;
    private String updateTime;
    private boolean hidden;

    @Override
    public void parseData(JSONObject json) {
        type = json.optInt("type");
        content = json.optString("content");
        updateTime = json.optString("updateTime", null);
        hidden = json.optInt("hidden") == 1;
        parseStatParams(json);
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isHidden() {
        return hidden;
    }
}
