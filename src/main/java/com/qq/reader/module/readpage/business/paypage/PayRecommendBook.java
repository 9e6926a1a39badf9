package com.qq.reader.module.readpage.business.paypage;

/**
 * A book the pay page recommends in place of a locked chapter: its id, name, author and blurb.
 */
public class PayRecommendBook {
    private long bookId;
    private String bookName;
    private String author;
    private String desc;

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }
}
