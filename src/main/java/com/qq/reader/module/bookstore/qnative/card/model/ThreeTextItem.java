package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * Three-text item: a title line, a summary and the authors; sets the inherited type field directly.
 */
public class ThreeTextItem extends BookCardModel {
    public String title;
    public String summary;
    public String authors;

    public ThreeTextItem(int type, String title, String summary, String authors) {
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.authors = authors;
    }
}
