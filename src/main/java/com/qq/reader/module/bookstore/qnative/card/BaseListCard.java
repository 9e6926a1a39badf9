package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * A card that shows a whole list of its page (a rank's books, say); a page shown from a chart
 * tells it so.
 */
public abstract class BaseListCard extends BaseCard {
    protected boolean isFromCharts;

    public BaseListCard(BaseNativePage page, String type) {
        super(page, type);
    }

    public void setIsFromCharis(boolean fromCharts) {
        isFromCharts = fromCharts;
    }

    /** shows the list again, its data changed in place */
    public void notifyDataSetChanged() {
        if (getCardRootView() != null) {
            attachView();
        }
    }
}
