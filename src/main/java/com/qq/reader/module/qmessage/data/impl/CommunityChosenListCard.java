/*
 * A native-page card for one issue of the community's chosen posts. Parsing reads a title, an
 * intro and a qurl from the card's JSON. Binding writes the two texts into cached views and makes
 * the whole card clickable, and a click follows the qurl.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * One issue of the community's chosen posts (CommunityChosenListPage): its title, its summary and
 * the qurl that opening it follows.
 */
public class CommunityChosenListCard extends BaseCard {
    private String mTitle;
    private String mIntro;
    private String mQurl;

    public CommunityChosenListCard(BaseNativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.community_chosen_list_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Missing keys become empty strings, and the method always returns true, so every entry
        // parses.
        mTitle = json.optString("title");
        mIntro = json.optString("intro");
        mQurl = json.optString("qurl");
        return true;
    }

    /**
     * Runs each time the card binds, refilling the cached title and intro views and replacing the
     * click listener.
     */
    @Override
    public void attachView() {
        ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.community_chosen_title)).setText(mTitle);
        ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.community_chosen_intro)).setText(mIntro);
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLCenter opens the qurl from the page's activity; any exception, such as a bad
                // or empty qurl, is only logged.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
                } catch (Exception e) {
                    Logger.e("CommunityChosenListCard", e.getMessage());
                }
                // The click is counted whether or not opening the qurl succeeded.
                StatProxy.onClick(v);
            }
        });
    }
}
