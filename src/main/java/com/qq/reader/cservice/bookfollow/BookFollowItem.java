/*
 * Record of a followed book whose id, title and author are set only in the constructor; only title
 * and author have getters.
 */
package com.qq.reader.cservice.bookfollow;

public class BookFollowItem {

    private long bookId;

    private String title;

    private String author;

    public BookFollowItem(long bookId, String title, String author) {
        this.bookId = bookId;
        this.title = title;
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
