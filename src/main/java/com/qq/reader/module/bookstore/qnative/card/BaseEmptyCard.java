package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * A card that stands in for a page with nothing to show; a page holding only this card counts as
 * empty.
 */
public abstract class BaseEmptyCard extends BaseCard {

    public BaseEmptyCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }
}
