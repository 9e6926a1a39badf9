/*
 * Model for a flash-sale card with a fixed type 1 and title, a book id and an activity id.
 * reportExposure logs one statistic per item.
 */
package com.qq.reader.module.readpage.business.endpage.view.model;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.readpage.business.endpage.view.card.CardFactory;

import java.util.HashMap;
import java.util.Map;

public class FlashSaleCard extends CardItem {
    private String bookId;
    /**
     * Defaults to "0", so the exposure statistic carries an aid value even when no activity id was
     * set.
     */
    private String activityId = "0";

    public FlashSaleCard(Context context) {
        super(context);

        this.type = 1;
        this.title = "一元秒杀";
    }

    @Override
    public int accept(CardFactory visitor) {
        return visitor.getViewType(this);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void reportExposure() {
        if (!getReported()) {
            Map<String, String> map = new HashMap();
            // This card reports its activity id, not its book id.
            map.put("aid", getActivityId());
            map.put("origin", String.valueOf(getOrigin()));
            RDM.stat("event_Z579", map, ReaderApplication.getApplicationImp());
            this.setReported(true);
        }
    }
}
