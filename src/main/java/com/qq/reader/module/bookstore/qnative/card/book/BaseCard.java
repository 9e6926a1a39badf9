package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.module.feed.card.FeedBookRankCard;

import java.util.List;

/**
 * A book card read from the server's JSON that shows books in order (BookRankCard, BookListCard):
 * besides the title, intro and origin, its tags, the qurl it opens and its books.
 */
public abstract class BaseCard extends BaseBookCard {

    protected String tags;

    protected String qurl;

    protected List<FeedBookRankCard.BookRankItem> books;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public List<FeedBookRankCard.BookRankItem> getBooks() {
        return books;
    }

    public void setBooks(List<FeedBookRankCard.BookRankItem> books) {
        this.books = books;
    }
}
