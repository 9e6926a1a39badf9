package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MedalLineCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's medal hall: one group of medal rows per tab of MedalHallActivity, each with the rows of
 * the medals the user has ("cards") and of those still to get ("otherCards"), and a line that
 * counts them.
 * medalhall?userId= -> { medalCountIntro, shareData, groups: [ { cards: [ { title, data: [ medal ] } ],
 * otherCards: [ ... ] } ] }
 */
public class MedalListPage extends NativePageBase {

    private final List<MedalCardGroup> groups = new ArrayList<MedalCardGroup>();
    private String medalCountIntro;
    private String shareData;

    public MedalListPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * The rows of one tab.
     */
    public static class MedalCardGroup {
        private final List<BaseCard> cards = new ArrayList<BaseCard>();
        private final List<BaseCard> otherCards = new ArrayList<BaseCard>();

        public List<BaseCard> getCards() {
            return cards;
        }

        public List<BaseCard> getOtherCards() {
            return otherCards;
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new NativeUrlBuilder(bundle).build(AppConfig3.BOOK_STORE_URL,
                "medalhall?userId=" + bundle.getString("userId", ""));
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        groups.clear();
        medalCountIntro = json.optString("medalCountIntro");
        shareData = json.optString("shareData");
        JSONArray array = json.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject groupJson = array.optJSONObject(i);
            MedalCardGroup group = new MedalCardGroup();
            if (groupJson != null) {
                addRows(groupJson.optJSONArray("cards"), group.cards, i);
                addRows(groupJson.optJSONArray("otherCards"), group.otherCards, i);
            }
            groups.add(group);
        }
    }

    private void addRows(JSONArray rows, List<BaseCard> into, int groupIndex) {
        for (int j = 0; rows != null && j < rows.length(); j++) {
            JSONObject row = rows.optJSONObject(j);
            MedalLineCard card = new MedalLineCard(this, "medal_" + groupIndex + "_" + cards.size());
            if (row != null && card.fillData(row)) {
                card.setCardTitle(row.optString("title"));
                card.setUserId(arguments.getString("userId"));
                card.setEventListener(getListener());
                into.add(card);
                cards.add(card);
            }
        }
    }

    /**
     * The rows of the tab at index; null past the last tab the server sent.
     */
    public MedalCardGroup getMedalGroup(int index) {
        return index >= 0 && index < groups.size() ? groups.get(index) : null;
    }

    public String getMedalCountIntro() {
        return medalCountIntro;
    }

    /**
     * The share's JSON object (shareLinkUrl, shareImageUrl, shareTitle, shareIntro) as text; empty when the hall may
     * not be shared.
     */
    public String getShareData() {
        return shareData;
    }
}
