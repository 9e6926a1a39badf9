/*
 * Adapts the fans-club topic card for official clubs by replacing only its click statistic; the
 * hot-topic card extends this class and changes just the event id.
 */
package com.qq.reader.module.sns.officialclub.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.officialclub.util.ClubConfig;

import java.util.HashMap;

public class OffiClubTopicCard extends FansClubTopicCard {
    public OffiClubTopicCard(BaseNativePage page, String type, int index) {
        super(page, type, index);
    }

    @Override
    protected void doStatClick() {
        HashMap<String, String> params = new HashMap<>();
        // ClubConfig maps club ids 6, 10 and 3 to origins "1", "2" and "3", and any other id to an
        // empty origin.
        params.put("origin", ClubConfig.getStatOrigin(this.mFromBid));
        RDM.stat("event_Z440", params, ReaderApplication.getApplicationImp());
    }
}
