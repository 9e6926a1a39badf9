/*
 * A book card with an added subtitle and a rank number.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class DetailCard extends CardBean {
    public String subtitle;
    public int rank;

    public DetailCard(String cardId) {
        super(cardId);
    }
}
