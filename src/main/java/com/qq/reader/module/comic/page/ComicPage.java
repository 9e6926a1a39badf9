/*
 * Builds the cards of a comic store page from JSON shaped { code, columns: [...] }. After the base
 * parse, a code other than 0 stops parsing before any column is read. Each column object picks a
 * card class from its templateType (1 to 10) and is given the id "comic_column_" plus its array
 * index. It is kept only if fillData accepts it; a kept card gets the page listener and is added
 * to both cards and cardsById. Caching is disabled for these pages.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicCountDownCard;
import com.qq.reader.module.comic.card.ComicStoreAdaptationCard;
import com.qq.reader.module.comic.card.ComicStoreTicketCard;
import com.qq.reader.module.comic.card.ComicStoreTitleCard;
import com.qq.reader.module.comic.card.ComicWeeklyRankItemCard;
import com.qq.reader.module.comic.card.FeedComicStore1Plus3Card;
import com.qq.reader.module.comic.card.FeedComicStore2X2Card;
import com.qq.reader.module.comic.card.FeedComicStore2X3Card;
import com.qq.reader.module.comic.card.FeedComicTabCard;
import com.qq.reader.module.comic.card.FeedFeedComicTabHorizontalListCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the comic store: { code, columns: [...] }, one card a column, chosen by the column's
 * templateType. A column of an unknown type, or whose card finds nothing to show, is left out.
 */
public abstract class ComicPage extends NativePageBase {

    public ComicPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // The base parse runs first, even when code is not 0.
        super.parseData(jsonObject);
        // A missing code reads as -1, so a response without it adds no cards.
        if (jsonObject.optInt("code", -1) != 0) {
            return;
        }
        JSONArray columns = jsonObject.optJSONArray("columns");
        // Rank position for type 10 columns only, starting at 1. For templateTypes [10, 2, 10] the
        // two rank cards get 1 and 2. The counter still advances when a rank card's fillData later
        // fails, so that card's number is skipped.
        int rankIndex = 0;
        for (int i = 0; columns != null && i < columns.length(); i++) {
            JSONObject column = columns.optJSONObject(i);
            if (column == null) {
                continue;
            }
            // Uses the array index, including columns that are skipped, so ids can have gaps. With
            // a null at index 1, the cards are comic_column_0 and comic_column_2, and each id is
            // unique within one parse.
            String cardId = "comic_column_" + i;
            BaseCard card;
            switch (column.optInt("templateType", -1)) {
                case 1:
                    card = new FeedComicTabCard(this, cardId);
                    break;
                case 2:
                    card = new FeedComicStore1Plus3Card(this, cardId);
                    break;
                case 3:
                    card = new FeedComicStore2X2Card(this, cardId);
                    break;
                case 4:
                    card = new FeedComicStore2X3Card(this, cardId);
                    break;
                case 5:
                    card = new FeedFeedComicTabHorizontalListCard(this, cardId);
                    break;
                case 6:
                    card = new ComicCountDownCard(this, cardId);
                    break;
                case 7:
                    card = new ComicStoreAdaptationCard(this, cardId);
                    break;
                case 8:
                    card = new ComicStoreTicketCard(this, cardId);
                    break;
                case 9:
                    card = new ComicStoreTitleCard(this, cardId);
                    break;
                case 10:
                    // Pre-increment, so the first rank card is created with 1, not 0.
                    card = new ComicWeeklyRankItemCard(this, cardId, ++rankIndex);
                    break;
                // An unknown or missing templateType (the -1 default) gives no card, and the
                // column is dropped.
                default:
                    card = null;
            }
            // The listener is set and the card registered only after fillData succeeds, so
            // rejected cards never reach cards or cardsById.
            if (card != null && card.fillData(column)) {
                card.setEventListener(getListener());
                cards.add(card);
                cardsById.put(cardId, card);
            }
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        return true;
    }
}
