package com.qq.reader.module.bookstore.qnative.card.cardtitle;

/**
 * The "more" part of a card title: its text and the qurl a tap on it opens.
 */
public class MoreItem {
    public String text;
    public String qurl;
}
