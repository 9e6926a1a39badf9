/*
 * Builds a pinned find-page card for types 13, 18 and 14, the same values the created cards return
 * from cardType(). The card is filled from the given JSON and returned as a one-element list. An
 * unknown type or a failed fill returns null.
 */
package com.qq.reader.module.findpage.card.factory;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.card.FindPageTopAuthorSayNewCard;
import com.qq.reader.module.findpage.card.FindPageTopBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageTopLiveCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindPageTopCardFactory {
    public static List<BaseCard> createTopCards(BaseNativePage baseNativePage, int type, JSONObject cardwrapperJSON, String cardId, int cardIndex, int segmentIndex) {
        BaseCard card = null;
        switch (type) {
            case 13:
                card = new FindPageTopAuthorSayNewCard(baseNativePage, type + "", 0);
                break;
            case 18:
                card = new FindPageTopLiveCard(baseNativePage, type + "");
                break;
            case 14:
                // Only the book-comment top card needs a rank type. It is read from ctype with 0
                // as the default, the same way FindPageCardFactory reads it.
                int rankType = getCardType(cardwrapperJSON);
                card = new FindPageTopBookCommentCard(baseNativePage, type + "", 1004, rankType, cardIndex, segmentIndex);
                break;

        }
        if (card != null && card.fillData(cardwrapperJSON)) {
            List<BaseCard> cards = new ArrayList<>();
            cards.add(card);
            return cards;
        } else {
            return null;
        }
    }

    private static int getCardType(JSONObject json) {
        if (json != null) {
            if (json.has("ctype")) {
                return json.optInt("ctype");
            }
        }
        return 0;
    }
}
