/*
 * Generic base for comic detail cards, holding the parsed section that subclasses fill in
 * parseData and read when binding views.
 */
package com.qq.reader.module.comic.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicSection;

public abstract class ComicDetailPageBaseCard<T> extends BaseCard {
    protected ComicSection<T> item;

    public ComicDetailPageBaseCard(BaseNativePage bnp, String s) {
        super(bnp, s);
    }

    /**
     * Every instance reports itself valid.
     */
    public boolean isValid() {
        return true;
    }

}
