/*
 * A book card with a level and a label; the longer constructor passes title, count, description
 * and item to CardBean, then sets the level.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class ListCard extends CardBean {
    public int level;
    public String label;

    public ListCard(String cardId) {
        super(cardId);
    }

    public ListCard(String cardId, String title, int count, String description, BookCardModel item, int level) {
        super(cardId, title, count, description, item);
        this.level = level;
    }

}
