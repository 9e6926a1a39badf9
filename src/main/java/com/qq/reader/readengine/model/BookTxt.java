/*
 * A BookInfo for plain text files; it adds no state and passes every argument unchanged to
 * BookInfo's constructor.
 */
package com.qq.reader.readengine.model;

/**
 * A plain text book.
 */
public class BookTxt extends BookInfo {

    public BookTxt(String bookName, String bookPath, String author, int format, String encodingStr, long bookNetId) {
        super(bookName, bookPath, author, format, encodingStr, bookNetId);
    }
}
