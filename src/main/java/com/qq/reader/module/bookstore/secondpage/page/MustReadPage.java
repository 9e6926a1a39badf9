/*
 * Book list page for the must-read list: it fetches the mustread path with bundle params and shows
 * one list card built from the first dataList entry. The constructor puts a category more type of
 * 44 into the bundle before any load.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.impl.BookListPage;
import com.qq.reader.module.bookstore.secondpage.url.UrlParamBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MustReadPage extends BookListPage {
    public MustReadPage(Bundle bundle) {
        super(bundle);
        getBundle().putInt("BOOK_INFO_CATEGORY_MORE_CATE_TYPE", 44);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return UrlParamBuilder.buildUrlWithParams(AppConfig3.readerUrls + "select/second/mustread", bundle);
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        // Clears earlier cards and keeps the raw and parsed JSON, so each parse replaces the page
        // contents instead of adding to them.
        this.cardList.clear();
        this.cardMap.clear();
        this.rawData = jSONObject.toString();
        this.jsonData = jSONObject;
        // expireTime arrives in seconds and is stored in milliseconds, so 300 becomes 300000.
        setExpireTime(jSONObject.optLong("expireTime") * 1000);
        this.pageStamp = jSONObject.optLong("pagestamp");
        // nextPage and pageStamp are kept for paging; a missing key reads as 0.
        this.nextPage = jSONObject.optInt("nextPage");
        JSONArray dataList = jSONObject.optJSONArray("dataList");
        if (dataList != null && dataList.length() > 0) {
            // Only the first entry is used; its books come from bookList, or from books when
            // bookList is absent.
            JSONObject entry = dataList.optJSONObject(0);
            if (entry != null) {
                JSONArray bookList = entry.optJSONArray("bookList");
                if (bookList == null) {
                    bookList = entry.optJSONArray("books");
                }
                // With neither array present the page ends with no cards, since the lists were
                // already cleared.
                if (bookList != null) {
                    ListCardCommon listCard4Book = new ListCard4Book(this, "bookList");
                    listCard4Book.setEventListener(getEventListener());
                    listCard4Book.fillData(bookList);
                    this.cardList.add(listCard4Book);
                    // This card is keyed by its card id, not by its type as the feed pages do.
                    this.cardMap.put(listCard4Book.getCardId(), listCard4Book);
                }
            }
        }
    }
}
