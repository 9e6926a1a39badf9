package com.qq.reader.cservice.download.book;

/**
 * The book that a DownloadTask fetches, and what the download gave.
 */
public class DownloadEvent {
    private final String bookId;
    private String pid;
    private String bookName;
    private String downloadData;

    public DownloadEvent(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /** the order's parameters the book was bought with */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /** the path of the downloaded book's file */
    public String getDownloadData() {
        return downloadData;
    }

    void setDownloadData(String downloadData) {
        this.downloadData = downloadData;
    }
}
