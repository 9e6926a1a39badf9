package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * The stat of a tap on an author: data type "aid" and the author's id.
 */
public class AuthorStat extends StatCard {
    public AuthorStat(String authorId) {
        super(authorId, "aid");
    }
}
