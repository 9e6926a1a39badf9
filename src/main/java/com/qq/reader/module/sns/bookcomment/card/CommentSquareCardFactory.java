/*
 * Maps a numeric card type from page data to one card instance, lets that card fill itself from
 * the JSON, and hands it back in a one-element list only when filling succeeds. Type 4 also reads
 * a sub-type from the same JSON before the card is constructed.
 */
package com.qq.reader.module.sns.bookcomment.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.question.card.AuthorAskCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentSquareCardFactory {
    /**
     * Returns null, not an empty list, when the type is outside 1–9 or fillData rejects the JSON,
     * so callers must null-check. Each card receives the type as its string tag; for example, type
     * 6 becomes "6".
     */
    public static List<BaseCard> createCards(BaseNativePage page, int type, JSONObject json) {
        List<BaseCard> list = null;
        BaseCard card = null;
        switch (type) {
            case 1:
                card = new CommentSquareBannerCard(page, "" + type);
                break;
            case 2:
                card = new CommentSquareEntranceCard(page, "" + type);
                break;
            case 3:
                card = new CommentSquareVerticalAdvCard(page, type + "");
                break;
            case 4:
                int ctype = getCardType(json);
                card = new FansClubTopicCard(page, type + "", ctype);
                break;
            case 5:
                card = new CommentSquareActiveRankCard(page, "" + type);
                break;
            case 6:
                card = new CommentSquareHotCommentCard(page, "" + type);
                break;
            case 7:
                card = new CommentSquareBookClubContentCard(page, "" + type);
                break;
            case 8:
                card = new AuthorAskCard(page, "" + type, 0);
                break;
            case 9:
                card = new CommentSquareAuthorSayNewCard(page, "" + type, 0);
                break;
            default:
                break;
        }

        if (card != null && card.fillData(json)) {
            list = new ArrayList<>();
            list.add(card);
        }
        return list;
    }

    /**
     * Yields 0 when the JSON is null or has no ctype key; otherwise it returns the optInt value,
     * which is also 0 when ctype isn't numeric.
     */
    private static int getCardType(JSONObject json) {
        int res = 0;
        if (json != null) {
            if (json.has("ctype")) {
                res = json.optInt("ctype");
            }
        }
        return res;
    }
}
