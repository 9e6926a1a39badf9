package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.List;

/**
 * A server-built page shown as one list of cards, which may be grouped under titled sections
 * (sections, in the order of the cards; each takes count cards). Each entry of the answer's card
 * list is handed with the whole answer to bindJsonData.
 */
public class ListPage extends NativePage {

    public List<ListSection> sections;

    public ListPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void addCardFromJson(JSONObject cardJson, JSONObject contentJson) {
        bindJsonData(contentJson, cardJson);
    }

    @Override
    public void copyFrom(NativePage fresh, boolean fromCacheFirst) {
        sections = ((ListPage) fresh).sections;
    }

    /**
     * Makes the cards that one entry of the card list (cardConfig) names from the answer (data).
     */
    protected void bindJsonData(JSONObject data, JSONObject cardConfig) {
    }

    /**
     * A group of the list: its header's title and link and how many cards it takes.
     */
    public static class ListSection {
        public String title;
        public String url;
        public int count;
    }
}
