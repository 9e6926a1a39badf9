/*
 * Male-channel feed subtab page, shown by NativeFragmentOfFeedBGPTab and loaded from the server's
 * select/male path; after the inherited parsing it appends a blank card built with the value 50.
 */
package com.qq.reader.module.feed.subtab.bgp;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;

import org.json.JSONObject;

/**
 * 男频tab
 */
public class MaleFeedTab extends FeedSubtabPage {
    public MaleFeedTab(Bundle arguments) {
        super(arguments);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFeedBGPTab.class;
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        final BaseCard bottomBlankCard = new FeedBottomBlankCard(this, 50);
        // Filled from an empty JSON object and added after all parsed cards; cardMap is keyed by
        // the card's type, so an earlier entry of that type is replaced.
        bottomBlankCard.fillData(new JSONObject());
        bottomBlankCard.setEventListener(getEventListener());
        cardList.add(bottomBlankCard);
        cardMap.put(bottomBlankCard.getType(), bottomBlankCard);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return AppConfig3.SERVER_URL + "select/male";
    }
}
