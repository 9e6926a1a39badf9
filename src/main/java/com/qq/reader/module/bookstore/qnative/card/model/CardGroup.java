/*
 * Holds two lists of cards, primary and secondary, plus a header string for a grouped section.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;

public class CardGroup {
    /**
     * The getters return the stored list itself, so a caller's changes show in the group; either
     * list is null until set.
     */
    private ArrayList<BaseCard> primaryItems;
    private ArrayList<BaseCard> secondaryItems;
    private String header;

    public ArrayList<BaseCard> getPrimaryItems() {
        return primaryItems;
    }

    public void setPrimaryItems(ArrayList<BaseCard> primaryItems) {
        this.primaryItems = primaryItems;
    }

    public ArrayList<BaseCard> getSecondaryItems() {
        return secondaryItems;
    }

    public void setSecondaryItems(ArrayList<BaseCard> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
