/*
 * Builds a native store page that lists one author's book lists. buildUrl puts the bundle's "_id"
 * value into the authorId query with owner=1, and NativeUrlBuilder joins that query to the author
 * book-list address. parseData turns each entry of booksheetInfos.bookSheet into a
 * BookListSquareCommonCard tagged "author_book_list" and wired to the page's event listener.
 * Responses are not cached, load-more is on, and the page is shown in
 * NativePageFragmentForCanLoadMore.
 */
package com.qq.reader.module.booklist.a;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorBookListPage extends NativePageBase
{
    public AuthorBookListPage(Bundle bundle)
    {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle)
    {
        String authorId = bundle.getString("_id");
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
        String query = "?owner=1&authorId=" + authorId;
        return urlBuilder.build(AppConfig3.BookStoreUrls.AUTHOR_BOOK_LIST_URL, query);
    }

    @Override
    public Class getFragmentClass()
    {
        return NativePageFragmentForCanLoadMore.class;
    }

    @Override
    public boolean isCacheEnabled()
    {
        return false;
    }

    @Override
    public void parseData(JSONObject json)
    {
        // Cleared first so each parse replaces the cards; a missing booksheetInfos or bookSheet
        // leaves the page with no cards.
        this.cardList.clear();
        JSONObject booksheetInfos = json.optJSONObject("booksheetInfos");
        if (booksheetInfos == null) {
            return;
        }
        // One pagestamp value is stored in both version and pageStamp; optLong gives 0 when the
        // key is absent.
        this.version = this.pageStamp = booksheetInfos.optLong("pagestamp");
        JSONArray bookSheets = booksheetInfos.optJSONArray("bookSheet");
        if (bookSheets == null) {
            return;
        }
        for (int i = 0; i < bookSheets.length(); i++)
        {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // on to fillData.
            JSONObject bookSheet = bookSheets.optJSONObject(i);
            BookListSquareCommonCard card = new BookListSquareCommonCard(this, "author_book_list");
            card.fillData(bookSheet);
            card.setEventListener(getEventListener());
            this.cardList.add(card);
        }
    }

    @Override
    public boolean supportsLoadMore()
    {
        return true;
    }
}
