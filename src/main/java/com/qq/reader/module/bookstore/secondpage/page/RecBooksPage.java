/*
 * Book list page of recommended books for the given book ids, shown as a single list card built
 * from the recbooks array.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.impl.BookListPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecBooksPage extends BookListPage {
    public RecBooksPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The ids come from the bids bundle key; when logged in, the user id is added as testUin,
        // otherwise only bid is sent.
        String bookIds = bundle.getString("bids");
        return LoginManager.isLoggedIn() ? AppConfig3.baseUrl + "shelf/recbooks?bid=" + bookIds + "&testUin=" + LoginManager.getLoginState().getUserId() : AppConfig3.baseUrl + "shelf/recbooks?bid=" + bookIds;
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        // Earlier cards are cleared first, so every parse rebuilds the page from this response
        // alone.
        this.cardList.clear();
        this.cardMap.clear();
        this.rawData = jSONObject.toString();
        this.jsonData = jSONObject;
        JSONArray optJSONArray = jSONObject.optJSONArray("recbooks");
        // An absent or empty recbooks array leaves the page with no cards.
        if (optJSONArray != null && optJSONArray.length() > 0) {
            ListCardCommon listCard4Book = new ListCard4Book(this, "bookList");
            listCard4Book.setEventListener(getEventListener());
            listCard4Book.fillData(optJSONArray);
            this.cardList.add(listCard4Book);
            this.cardMap.put(listCard4Book.getCardId(), listCard4Book);
        }
    }
}
