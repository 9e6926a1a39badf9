package com.qq.reader.module.bookstore.qnative.model;

/**
 * A book of the shelf and whether it is hidden from others (secretState 1) or not (0).
 */
public class BookSercetModel {
    private String bookId;
    private int secretState;

    public BookSercetModel(String bookId, int secretState) {
        this.bookId = bookId;
        this.secretState = secretState;
    }

    public String getBookId() {
        return bookId;
    }

    public int getSecretState() {
        return secretState;
    }
}
