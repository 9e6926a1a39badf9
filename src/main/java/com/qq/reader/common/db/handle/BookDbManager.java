package com.qq.reader.common.db.handle;

import com.qq.reader.module.bookshelf.StyleContext;

/**
 * The shelf's book data beside the marks: the style context, the book the shelf puts first (none
 * until one is set).
 */
public class BookDbManager {
    private static BookDbManager instance;
    private StyleContext styleContext;

    public static synchronized BookDbManager getInstance() {
        if (instance == null) {
            instance = new BookDbManager();
        }
        return instance;
    }

    public StyleContext getStyleContext() {
        return styleContext;
    }
}
