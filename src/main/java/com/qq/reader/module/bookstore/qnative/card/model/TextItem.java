/*
 * A card item holding one string and its type.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class TextItem extends BookCardModel {
    public String text;
    public TextItem(String text,int type)
    {
        this.text = text;
        this.type = type;
    }
}
