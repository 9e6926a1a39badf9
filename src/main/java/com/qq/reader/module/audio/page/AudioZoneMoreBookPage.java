/*
 * Lists audio-zone books: each element of "lbookList" becomes its own AudioZoneMoreBookListCard
 * with card type "6". Each card gets the page's event listener and is added to cards and cardsById
 * in order. Caching is disabled.
 */
package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听书专区
 */
public class AudioZoneMoreBookPage extends ListPage {

    public AudioZoneMoreBookPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }


    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            JSONArray dataArray = jsonObject.optJSONArray("lbookList");
            // A missing or empty array adds no cards.
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonItem = dataArray.optJSONObject(i);
                    BaseCard curll10Card = new AudioZoneMoreBookListCard(this, String.valueOf(6));
                    curll10Card.fillData(jsonItem);
                    curll10Card.setEventListener(getListener());
                    cards.add(curll10Card);
                    cardsById.put(curll10Card.getCardId(), curll10Card);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
