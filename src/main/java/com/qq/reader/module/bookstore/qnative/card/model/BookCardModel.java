package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * The bottom part of a book's card: its kind (type) picks how a book view shows it.
 */
public class BookCardModel {

    public int type;
}
