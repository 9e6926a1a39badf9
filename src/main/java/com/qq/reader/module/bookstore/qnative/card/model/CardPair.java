/*
 * A mutable pair of strings, key and value; both start null and are set independently.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class CardPair {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
