/*
 * Adapts the fans-club special comment list card for official clubs, overriding only its click
 * statistic so that a click is reported as event_Z439 tagged with the club's origin.
 */
package com.qq.reader.module.sns.officialclub.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubSpecilaCommentListCard;
import com.qq.reader.module.sns.officialclub.util.ClubConfig;

import java.util.HashMap;

public class OfficlubSpecilaCommentListCard extends FansClubSpecilaCommentListCard {
    public OfficlubSpecilaCommentListCard(BaseNativePage page, String type, int index) {
        super(page, type, index);
    }

    @Override
    protected void doStatClick() {
        HashMap<String, String> params = new HashMap<>();
        // mFromBid comes from the parent card; for example, a club id of 10 yields origin "2".
        params.put("origin", ClubConfig.getStatOrigin(this.mFromBid));
        RDM.stat("event_Z439", params, ReaderApplication.getApplicationImp());
    }
}
