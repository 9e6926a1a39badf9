/*
 * Ad page for listen topic lists: it reads the ads object of the response and builds one list card
 * per comma-separated key in the bundle's URL_BUILD_PERE_ADVS string. Each card is registered in
 * both the page's card list and its card map.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4ListenTopicList;

import org.json.JSONObject;

/*
*  听书专题页广告页
* */
public class ListenTopicAdsPage extends NativePageBase {
    public ListenTopicAdsPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void parseAds(JSONObject json) {
        JSONObject ads = json.optJSONObject("ads");
        if (ads != null) {
            String[] keys = bundle.getString("URL_BUILD_PERE_ADVS").split(",");
            for (String key : keys) {
                // Empty pieces, for example the middle of "a,,b", are skipped, and a key with no
                // matching object in ads produces no card.
                if (key != null && key.length() > 0) {
                    JSONObject values = ads.optJSONObject(key);
                    if (values != null) {
                        ListCard4ListenTopicList card = new ListCard4ListenTopicList(this, key);
                        card.setEventListener(getEventListener());
                        card.fillData(values);
                        cards.add(card);
                        cardMap.put(card.getCardId(), card);
                    }
                }
            }
        }
    }
}
