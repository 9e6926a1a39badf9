/*
 * Base for the official club's native pages: it reads the book id and ctype from the page bundle
 * and keeps the "bookforommonzone" object from each parsed response. It also gives subclasses
 * helpers that append or insert cards. A card enters cards and cardMap only when its fillData
 * accepts the data.
 */
package com.qq.reader.module.sns.officialclub.page;

import android.os.Bundle;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONObject;

/**
 * 描述：作者后援会的page的基类
 */
public abstract class OfficialClubBasePage extends RebindNativePage {

    protected long bookId = 0;

    protected int ctype = -1;

    public JSONObject bookInfo;

    public OfficialClubBasePage(Bundle bundle) {
        // Bundle.getLong and getInt give 0 for missing keys.
        super(bundle);
        bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        ctype = bundle.getInt("CTYPE");
    }

    @Override
    public void applyPage(NativePageBase page, boolean includeCards) {
        // Copies bookInfo from another page only when cards are included; page must be an
        // OfficialClubBasePage or the cast throws.
        if (includeCards) {
            bookInfo = ((OfficialClubBasePage) page).bookInfo;
        }
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public void parseData(JSONObject jsonData) {
        try {
            // bookInfo is read before the base parse runs; an absent key leaves it null.
            bookInfo = jsonData.optJSONObject("bookforommonzone");
        } catch (Exception e) {
            Logger.e(tag, e.getMessage());
        }
        super.parseData(jsonData);
    }

    protected void addCard(BaseCard card, Object json,
            long bid) {
        if (card != null) {
            // The card is added only if fillData accepts the data. In cardMap, a later card of
            // the same type replaces the earlier entry, but both stay in cards.
            if (card.fillData(json)) {
                card.setEventListener(getEventListener());
                card.mFromBid = bid;
                cards.add(card);
                cardMap.put(card.getType(), card);
            }
        }
    }

    protected void addCardAt(int index, BaseCard card,
            Object json, long bid) {
        // Out-of-range indexes are clamped to 0..cards.size(); e.g. with 5 cards,
        // Integer.MAX_VALUE becomes 5 (an append) and -3 becomes 0.
        int cardSize = cards.size();
        if (index > cardSize) {
            index = cardSize;
        }
        else if (index < 0) {
            index = 0;
        }
        if (card != null) {
            if (card.fillData(json)) {
                card.setEventListener(getEventListener());
                card.mFromBid = bid;
                cards.add(index, card);
                cardMap.put(card.getType(), card);
            }
        }
    }

    public int getCtype() {
        return ctype;
    }
}
