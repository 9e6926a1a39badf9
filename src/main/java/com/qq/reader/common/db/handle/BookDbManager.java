package com.qq.reader.common.db.handle;

import com.qq.reader.module.bookshelf.PinnedBook;

/**
 * The shelf's book data beside the marks: the pinned book, the book the shelf puts first (none
 * until one is set).
 */
public class BookDbManager {
    private static BookDbManager instance;
    private PinnedBook pinnedBook;

    public static synchronized BookDbManager getInstance() {
        if (instance == null) {
            instance = new BookDbManager();
        }
        return instance;
    }

    public PinnedBook getPinnedBook() {
        return pinnedBook;
    }
}
