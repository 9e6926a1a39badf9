package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the medal rows of one tab of the medal hall, out of the page's rows.
 */
public class MedalCardAdapter extends BookStoreListAdapter {

    private final List<BaseCard> cards = new ArrayList<BaseCard>();

    public MedalCardAdapter(Context context) {
        super(context);
    }

    /**
     * Takes the rows to show; returns whether the list must be given the adapter again (it shows
     * kinds of rows it did not know).
     */
    public boolean updateCards(List<BaseCard> newCards) {
        cards.clear();
        cards.addAll(newCards);
        return needReset();
    }

    @Override
    protected List<BaseCard> getCards() {
        return cards;
    }
}
