/*
 * A card that takes title, desc and qurl from its JSON and puts the first two into its text views.
 * Tapping the card records a click statistic, then opens qurl from the card's activity.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * The audio home page's listening activity ("activity"): its title and text, opening its qurl.
 */
public class AudioListenTimeCard extends BaseCard {

    private String title;
    private String desc;
    private String qurl;

    public AudioListenTimeCard(BaseNativePage bindPage, String cardType) {
        super(bindPage, cardType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_listen_time_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optString yields an empty string for a missing key, so none of these fields is null
        // after parsing.
        title = jsonObject.optString("title");
        desc = jsonObject.optString("desc");
        qurl = jsonObject.optString("qurl");
        // Parsing succeeds only with a non-empty title; for example, {"desc":"x"} returns false.
        return title.length() > 0;
    }

    @Override
    public void attachView() {
        TextView titleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_listen_time_title);
        TextView descView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_listen_time_desc);
        titleView.setText(title);
        descView.setText(desc);
        // setOnClickListener replaces the previous listener, so binding the card again never
        // stacks handlers.
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the jump, so the click is counted even if opening qurl fails.
                statItemClick("jump", qurl, 0);
                // Any exception while opening qurl, including one from a missing listener or
                // activity, is caught and printed so that a tap never crashes the page.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
