package com.qq.reader.cservice.buy.task;

/**
 * What the server answered a book's purchase: its code (0 bought), message and, for a bought book,
 * where it is downloaded from.
 */
public class BuyResult {
    private final String bookId;
    private int code = -1000;
    private String message = "";
    private String downloadData = "";

    public BuyResult(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDownloadData() {
        return downloadData;
    }

    void set(int code, String message, String downloadData) {
        this.code = code;
        this.message = message;
        this.downloadData = downloadData;
    }
}
