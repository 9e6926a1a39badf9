/*
 * Turns one find-page JSON entry into a card according to a numeric type. Types 2 to 7 each map to
 * one card class, and the type itself becomes the card id string, so type 4 gives "4". The new
 * card is filled from the same JSON. A one-element list comes back only when fillData succeeds; an
 * unknown type or a failed fill yields null, so callers must null-check.
 */
package com.qq.reader.module.findpage.card.factory;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.card.FindPageAuthorSayNewCard;
import com.qq.reader.module.findpage.card.FindPageBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageFansClubEntranceCard;
import com.qq.reader.module.findpage.card.FindPageHotCommentCard;
import com.qq.reader.module.findpage.card.FindPageOperateAdvCard;
import com.qq.reader.module.findpage.card.FindPageRecommentBookCommentCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindPageCardFactory {

    public static List<BaseCard> createCards(BaseNativePage mHostPage, int type,
                                             JSONObject jsonObject,
                                             String cardPosition,
                                             int cardIndex,
                                             String baseUrl,
                                             int segmentIndex
                                             ){
        BaseCard card = null;
        switch (type){
            case 2:
                card = new FindPageFansClubEntranceCard(mHostPage, type + "", cardPosition);
                break;
            case 3:
                card = new FindPageAuthorSayNewCard(mHostPage, type + "", 0, cardPosition);
                break;
            case 4:
                // Book-comment cards also take a rank type from the JSON's ctype field and the
                // fixed value 1004. Types 4 and 5 differ only in the card class they build.
                int rankType = getCardType(jsonObject);
                card = new FindPageBookCommentCard(mHostPage, type + "", 1004, rankType, cardPosition, cardIndex, baseUrl, segmentIndex);
                break;
            case 5:
                int recommendRankType = getCardType(jsonObject);
                card = new FindPageRecommentBookCommentCard(mHostPage, type + "", 1004, recommendRankType, cardPosition, cardIndex, baseUrl, segmentIndex);
                break;
            case 6:
                card = new FindPageHotCommentCard(mHostPage, type + "", cardPosition, cardIndex, baseUrl);
                break;
            case 7:
                card = new FindPageOperateAdvCard(mHostPage, type + "", cardPosition, cardIndex);
                break;
        }
        // A null return covers both an unmapped type and rejected data, so callers cannot tell the
        // two apart.
        if(card!= null && card.fillData(jsonObject)){
            List<BaseCard> cards = new ArrayList<>();
            cards.add(card);
            return cards;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when json is null or has no ctype. A ctype that is not a number also yields 0
     * through optInt.
     */
    private static int getCardType(JSONObject json){
        if(json != null ) {
            if (json.has("ctype")) {
                return json.optInt("ctype");
            }
        }
        return 0;
    }
}
