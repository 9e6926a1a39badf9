package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of cards handed to it, rather than a page's, as list rows.
 */
public class NativeCardListAdapter extends BookStoreListAdapter {

    private final List<BaseCard> cards = new ArrayList<BaseCard>();

    public NativeCardListAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<BaseCard> getCards() {
        return cards;
    }

    public void clearCards() {
        cards.clear();
    }

    public void addCards(List<BaseCard> list) {
        cards.addAll(list);
    }
}
