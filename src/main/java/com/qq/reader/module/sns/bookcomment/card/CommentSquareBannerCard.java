/*
 * Keeps ADvCard's banner binding and click handling and adds page-specific stats. A click stat is
 * recorded after the parent has handled the click, and an exposure stat after each parent
 * attachView.
 */
package com.qq.reader.module.sns.bookcomment.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvCard;

/**
 * 深度书评 广告位
 */
public class CommentSquareBannerCard extends ADvCard {
    public CommentSquareBannerCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected void doOnAdvViewClicked(ADvBaseCard.AdItemModel item, int position) {
        super.doOnAdvViewClicked(item, position);
        RDM.stat("event_Z175", null,ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        super.attachView();
        RDM.stat("event_Z174", null,ReaderApplication.getApplicationImp());
    }
}
