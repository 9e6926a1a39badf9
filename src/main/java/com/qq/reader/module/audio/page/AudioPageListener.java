/*
 * Builds the audio home page: the request URL is the server base plus "audio/home?" with the
 * bundle's parameters. Each card root from the response becomes cards by its "type" value:
 * quickEntry and activity give one card each, and list gives one card per element, chosen by its
 * "style". Every card gets the page's event listener and is added to cards in response order and
 * to cardsById. The page is cacheable and hosted by FeedTabAudioFragment, and exposeCards reports
 * exposure for the visible range of cards.
 */
package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.audio.card.AudioHorizontal1Plus3Card;
import com.qq.reader.module.audio.card.AudioHorizontal3Card;
import com.qq.reader.module.audio.card.AudioHorizontalWithBigCover;
import com.qq.reader.module.audio.card.AudioListenTimeCard;
import com.qq.reader.module.audio.card.AudioVertical3Card;
import com.qq.reader.module.audio.card.AudioZoneEntranceCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPageListener extends NativePage {
    private boolean pageVisible = false;
    public AudioPageListener(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder builder = new NativeUrlBuilder(bundle);
        return builder.build(AppConfig3.SERVER_URL, "audio/home?");
    }


    @Override
    protected void addCardFromJson(JSONObject jsonRoot, JSONObject cards_object) {
        try {
            // getString throws when "type" is missing, and the catch below then skips this root
            // without adding a card.
            String cardType = jsonRoot.getString("type");
            // the lower-cased type is only used for matching; keys and card types keep the original case
            String lowerType = cardType.toLowerCase();
            if ("quickEntry".equalsIgnoreCase(lowerType)) {
                BaseCard card = new AudioZoneEntranceCard(this, cardType);
                // Quick-entry data is read as an array under the original type key, while activity
                // data below is read as an object.
                card.fillData(cards_object.optJSONArray(cardType));
                card.setEventListener(getListener());
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            } else if ("activity".equalsIgnoreCase(lowerType)) {
                BaseCard card = new AudioListenTimeCard(this, cardType);
                card.fillData(cards_object.optJSONObject(cardType));
                card.setEventListener(getListener());
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            } else if ("list".equalsIgnoreCase(lowerType)) {
                // A missing or empty list adds no cards.
                JSONArray dataArray = cards_object.optJSONArray(cardType);
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonItem = dataArray.optJSONObject(i);
                        // optInt gives 0 when "style" is absent, and style 0 adds no card.
                        int style = jsonItem.optInt("style");
                        BaseCard curll10Card = null;
                        // Styles 1, 5 and any unknown style give a horizontal three-item card, 2 a
                        // big-cover card, 3 the one-plus-three card, and 4 and 6 a vertical card.
                        switch (style) {
                            case 0:
                                break;
                            case 1:
                                curll10Card = new AudioHorizontal3Card(this, style);
                                break;
                            case 3:
                                curll10Card = new AudioHorizontal1Plus3Card(this, String.valueOf(style));
                                break;
                            case 2:
                                curll10Card = new AudioHorizontalWithBigCover(this,style);
                                break;
                            case 4:
                                curll10Card = new AudioVertical3Card(this, String.valueOf(style));
                                break;
                            case 5:
                                curll10Card = new AudioHorizontal3Card(this, style);
                                break;
                            case 6:
                                curll10Card = new AudioVertical3Card(this, String.valueOf(style));
                                break;
                            default:
                                curll10Card = new AudioHorizontal3Card(this, style);
                                break;
                        }
                        // Only a created card is filled, given the listener and registered, so
                        // style 0 leaves no trace.
                        if (curll10Card != null) {
                            curll10Card.fillData(jsonItem);
                            curll10Card.setEventListener(getListener());
                            cards.add(curll10Card);
                            cardsById.put(curll10Card.getCardId(), curll10Card);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so this page appends no further items.
     */
    public void addMore(NativePageBase pageParser, boolean hasMore) {

    }

    @Override
    protected StatEvent createStatInfo(Bundle bundle) {
        return super.createStatInfo(bundle);
    }

    @Override
    public boolean isCacheable() {
        // Always allows the page to be cached.
        return true;
    }

    @Override
    public Class getFragmentClass() {
        return FeedTabAudioFragment.class;
    }

    /**
     * Reports page statistics first, then exposes cards from firstPosition up to lastPosition
     * inclusive, stopping at the list end; for example, first 2, last 5 and 4 cards expose cards 2
     * and 3.
     */
    public void exposeCards(int firstPosition, int lastPosition) {
        reportStat();
        if (cards != null) {
            int len = cards.size();
            for (; firstPosition < len; firstPosition++) {
                if (firstPosition > lastPosition) {
                    break;
                } else {
                    cards.get(firstPosition).cardExposure();
                }
            }
        }
    }

    public void setPageVisible(boolean pageVisible) {
        this.pageVisible = pageVisible;
    }
}
