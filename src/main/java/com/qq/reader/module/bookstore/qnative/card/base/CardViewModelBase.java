package com.qq.reader.module.bookstore.qnative.card.base;

import org.json.JSONObject;

/**
 * The data of a card's view, read from the card's JSON.
 */
public interface CardViewModelBase {

    void parse(JSONObject jsonObject);
}
