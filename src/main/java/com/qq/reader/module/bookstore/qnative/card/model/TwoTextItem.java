/*
 * A card item holding a title, a summary and its type, all set in the constructor.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class TwoTextItem extends BookCardModel {
    public String title;
    public String summary;

    public TwoTextItem(String title, String summary,int type)
    {
        this.title=title;
        this.summary = summary;
        this.type = type;
    }
}
