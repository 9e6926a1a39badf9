package com.qq.reader.module.bookshelf;

/**
 * The book the shelf puts first and shows in its own row style.
 */
public class StyleContext {
    private final long bookId;

    public StyleContext(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}
