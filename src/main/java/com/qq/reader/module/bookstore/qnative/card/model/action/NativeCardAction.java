package com.qq.reader.module.bookstore.qnative.card.model.action;

import org.json.JSONObject;

/**
 * An action that a native card carries, read from the card's JSON by parseData.
 */
public abstract class NativeCardAction {

    public abstract void parseData(JSONObject data);
}
