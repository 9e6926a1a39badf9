/*
 * Publishing feed subtab page, shown by NativeFragmentOfFeedBGPTab and loaded from the server's
 * select/pub path; after the inherited parsing it appends a bottom button card instead of the
 * blank card the other two tabs use.
 */
package com.qq.reader.module.feed.subtab.bgp;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBottomButtonCard;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;

import org.json.JSONObject;

/**
 * 出版tab
 */
public class PublishFeedTab extends FeedSubtabPage {
    public PublishFeedTab(Bundle arguments) {
        super(arguments);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFeedBGPTab.class;
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        final BaseCard bottomButtonCard = new FeedBottomButtonCard(this);
        // The button card is filled from an empty JSON object and added after all parsed cards;
        // cardMap is keyed by its type, so an earlier card of that type is replaced in the map.
        bottomButtonCard.fillData(new JSONObject());
        bottomButtonCard.setEventListener(getEventListener());
        cardList.add(bottomButtonCard);
        cardMap.put(bottomButtonCard.getType(), bottomButtonCard);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return AppConfig3.SERVER_URL + "select/pub";
    }
}
