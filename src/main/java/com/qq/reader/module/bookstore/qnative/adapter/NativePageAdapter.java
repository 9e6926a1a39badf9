package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * The list of one page's cards, with the page's own handling: make its cards, refresh their ads,
 * empty the list.
 */
public class NativePageAdapter extends BookStoreListAdapter {

    public NativePageAdapter(Context context) {
        super(context);
    }

    /**
     * Has the page make its cards (a page's default cards are made when first asked for).
     */
    public void initCards() {
        setPage(mPage);
    }

    /**
     * Has each card read its ads again.
     */
    public void refreshAdv() {
        for (BaseCard card : getCards()) {
            card.refresh();
        }
    }

    public void clear() {
        setPage(null);
    }

    public boolean isCardListEmpty() {
        return getCount() == 0;
    }
}
