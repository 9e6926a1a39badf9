package com.qq.reader.module.bookstore.secondpage.model;

/**
 * One book of a side of a PK vote.
 */
public class PkBook {
    public String bookId;
    public String bookTitle;
}
