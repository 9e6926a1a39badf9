/*
 * A BookInfo for UMD files; it adds no state and passes every argument unchanged to BookInfo's
 * constructor.
 */
package com.qq.reader.readengine.model;

/**
 * A UMD book.
 */
public class BookUmd extends BookInfo {

    public BookUmd(String bookName, String bookPath, String author, int format, String encodingStr, long bookNetId) {
        super(bookName, bookPath, author, format, encodingStr, bookNetId);
    }
}
