/*
 * Shows a discount book list as a single list card built from the response's "bookList" array.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountBookListPage extends NativePageBase {
    public DiscountBookListPage(Bundle params) {
        super(params);
    }

    @Override
    public void parseData(JSONObject data) {
        super.parseData(data);
        // Clearing both card collections first makes each response replace the page content; with
        // no "bookList" array the page is left with no cards.
        this.cards.clear();
        this.cardsById.clear();
        this.jsonText = data.toString();
        JSONArray datas = data.optJSONArray("bookList");
        if (datas != null) {
            // The whole array goes into one card, which is also registered by its id.
            ListCardCommon card = new ListCard4Book(this, "bookList");
            card.setEventListener(getListener());
            card.fillData(datas);
            this.cards.add(card);
            this.cardsById.put(card.getCardId(), card);
        }
    }
}
