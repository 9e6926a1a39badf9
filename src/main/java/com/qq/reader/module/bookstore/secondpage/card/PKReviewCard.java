/*
 * Shows the count read from "pkcnt" in a card that opens the inherited more link when tapped
 * anywhere on it. parseData accepts the card only when the count is positive. attachView formats
 * the count into a string resource, sets the click handler and sends a column exposure.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class PKReviewCard extends SecondPageBaseCard{
    /**
     * Payload key for the count.
     */
    public static final String PKCOUNTS = "pkcnt";
    private int pkcounts;

    public PKReviewCard(BaseNativePage nativePage, String eventCode) {
        super(nativePage, eventCode);
        pkcounts = 0;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_pkreview_card;
    }

    @Override
    public void attachView() {
        TextView pkReviewNumsTxvw = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.pkreview_nums);
        // The count is formatted into a string resource, so the wording comes from resources
        // rather than code.
        pkReviewNumsTxvw.setText(ReaderApplication.getApplicationImp().getString(R.string.secondpage_card_pkreview_nums,pkcounts));
        // The whole root view is clickable. The stat is sent first, and a failed jump is only
        // printed.
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    statItemClick("jump", null, -1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mMoreQUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });
        mDis = System.currentTimeMillis();
        statColumnExposure();
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        pkcounts = jSONObject.optInt(PKCOUNTS);
        // For example, pkcnt 3 accepts the card, while 0 or a missing key (optInt gives 0) rejects
        // it.
        return pkcounts > 0;
    }
}
