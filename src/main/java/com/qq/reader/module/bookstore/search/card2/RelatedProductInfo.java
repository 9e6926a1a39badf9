package com.qq.reader.module.bookstore.search.card2;

/**
 * A product related to a found book (its audio or comic edition, say): its title and its kind.
 */
public class RelatedProductInfo {
    public String title;
    public int type;
}
