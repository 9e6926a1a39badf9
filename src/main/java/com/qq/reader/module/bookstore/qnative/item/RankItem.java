package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * One rank of a rank page's list: the key it is asked for by and its title.
 */
public class RankItem extends CardItem {

    private String key;
    private String title;

    @Override
    public void parseData(JSONObject json) {
        key = json.optString("key");
        title = json.optString("title");
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
