package com.qq.reader.module.feed.card;

import com.qq.reader.common.utils.DisplayUtils;

/**
 * The feed's rank of books; its rows are BookRankItems, which the book cards of the rank
 * (BookRankCard, BookListCard) read from the server.
 */
public class FeedBookRankCard {

    /** one book of a rank: its place (index, from 0), id, title and author */
    public static class BookRankItem {
        public int bookId;
        public int index;
        public String bookTitle;
        public String author;
        public String statParams;
        public String coverUrl;

        /** once the fields are read: the book's cover from its id */
        public void init() {
            coverUrl = DisplayUtils.getCoverUrlById(bookId);
        }
    }
}
