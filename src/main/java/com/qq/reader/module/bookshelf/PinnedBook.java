package com.qq.reader.module.bookshelf;

/**
 * The book the shelf puts first and shows in its own row style.
 */
public class PinnedBook {
    private final long bookId;

    public PinnedBook(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}
