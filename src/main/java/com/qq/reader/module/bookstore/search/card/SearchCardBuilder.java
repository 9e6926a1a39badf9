package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the cards of a search answer's list: each entry names its kind ("type") and carries the
 * card's data; an entry of an unknown kind, one that does not fill or that the join filter keeps
 * out, is left out.
 */
public class SearchCardBuilder {

    public static List<SearchBaseCard> buildCards(BaseNativePage page, JSONArray list, String searchKey) {
        return buildCards(page, list, searchKey, 0);
    }

    public static List<SearchBaseCard> buildCards(BaseNativePage page, JSONArray list, String searchKey, int pageNo) {
        List<SearchBaseCard> cards = new ArrayList<SearchBaseCard>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json == null) {
                continue;
            }
            int type = SearchCardFactory.typeOf(json.optString("type"));
            SearchBaseCard card = SearchCardFactory.createCard(page, type);
            if (card != null && card.fillData(json) && SearchBaseCard.isJoinFilter(card)) {
                card.setSearchKey(searchKey);
                card.setSearchCardType(type);
                card.setPageNo(pageNo);
                cards.add(card);
            }
        }
        return cards;
    }
}
