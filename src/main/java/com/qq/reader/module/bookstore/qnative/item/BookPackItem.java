package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

public class BookPackItem extends CardItem {
    @Override
    public void parseData(JSONObject json) {}
}
