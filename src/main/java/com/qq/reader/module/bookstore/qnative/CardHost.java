package com.qq.reader.module.bookstore.qnative;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.List;

/**
 * Holds the cards of a page.
 */
public interface CardHost {

    List<BaseCard> getCards();
}
