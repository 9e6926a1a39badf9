package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * A column card of books that shows mDispaly of its items at a time; "换一换" shows the next ones.
 */
public abstract class ColCard_Books extends BaseCard {
    /** the positions of the items shown now; null: the first mDispaly in order */
    protected int[] mRefreshIndex;

    public ColCard_Books(BaseNativePage page, String type) {
        super(page, type);
    }

    /**
     * Picks the items shown next, the batch after the last one (a random one first, or once the
     * card's data is out of date).
     */
    protected void initRandomItem() {
        int size = getItemList() == null ? 0 : getItemList().size();
        mRefreshIndex = size > 0 ? getRandomListIndex(mDispaly, size, isExpired()) : null;
    }
}
