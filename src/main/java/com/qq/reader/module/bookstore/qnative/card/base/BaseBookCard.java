/*
 * Abstract base for book cards. It creates a CardInfo model for each instance, which subclasses
 * share through the protected field and getModel returns.
 */
package com.qq.reader.module.bookstore.qnative.card.base;

import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.item.CardItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBookCard implements CardViewModelBase {

    private List<CardItem> items = new ArrayList<>();
    protected CardInfo model = new CardInfo();



    public CardInfo getModel() {
        return model;
    }
}
