package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * One entry of a card, read from its JSON object.
 */
public abstract class CardItem {

    public abstract void parseData(JSONObject jsonObject);
}
