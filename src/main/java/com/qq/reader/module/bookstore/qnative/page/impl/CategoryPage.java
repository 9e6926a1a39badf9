/*
 * Asks the store's category path for a category's books, with caching off, and turns each answer
 * into an optional header pick and at most one book-list card. parseData runs the inherited
 * parsing first, then rebuilds categoryInfo and appends the list card to both cards and cardsById.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.card.model.CardExtra;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The books of one category (KEY_ACTIONID), a page at a time, with the category's editor pick
 * above the first book when the server names one ("categoryInfo").
 */
public class CategoryPage extends NativePageBase {

    private CardExtra categoryInfo;

    public CategoryPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // Every request uses the same path; subclasses such as BookAdvListPage build their own.
        return new NativeUrlBuilder(bundle).build(AppConfig3.BOOK_STORE_URL, "category?");
    }

    @Override
    public boolean isCacheEnabled() {
        // Overrides NativePage, which enables caching, so this page never enables it.
        return false;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject info = json.optJSONObject("categoryInfo");
        // Cleared before reading, so a pick from an earlier answer never outlives one that names
        // none.
        categoryInfo = null;
        if (info != null) {
            categoryInfo = new CardExtra();
            categoryInfo.title = info.optString("title");
            categoryInfo.cover = info.optString("cover");
            categoryInfo.author = info.optString("author");
            categoryInfo.subtitle = info.optString("subtitle");
            categoryInfo.qurl = info.optString("qurl");
            categoryInfo.topicId = info.optString("topicId");
            categoryInfo.className = info.optString("className");
        }
        JSONArray books = json.optJSONArray("bookList");
        // A missing or empty bookList adds no card; if fillData rejects the list, the card is kept
        // in neither cards nor cardsById.
        if (books != null && books.length() > 0) {
            ListCard4Book card = new ListCard4Book(this, "bookList");
            card.setCardId("bookList");
            card.setEventListener(getListener());
            if (card.fillData(books)) {
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            }
        }
    }

    public CardExtra getCategoryInfo() {
        return categoryInfo;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }
}
