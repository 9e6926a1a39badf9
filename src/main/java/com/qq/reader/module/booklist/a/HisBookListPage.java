/*
 * Builds a native store page that lists the book lists of the user whose id is in the bundle's
 * "_id". The query carries the signed-in uin from AppConfigPrefs beside userId, and
 * NativeUrlBuilder joins it to the user book-list address. parseData builds one
 * BookListSquareCommonCard per booksheetInfos.bookSheet entry, tagged "his_book_list" and wired to
 * the page's event listener. Responses are not cached, load-more is on, and the page is shown in
 * NativePageFragmentForCanLoadMore.
 */
package com.qq.reader.module.booklist.a;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisBookListPage extends NativePageBase
{
    public HisBookListPage(Bundle bundle)
    {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle)
    {
        String userId = bundle.getString("_id");
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
        // The uin is read again from preferences on every build, so a change of account shows in
        // the next request.
        String query = "?uin=" + AppConfig.AppConfigPrefs.getUin(ReaderApplication.getApplicationImp())
                + "&userId=" + userId;
        return urlBuilder.build(AppConfig3.BookStoreUrls.USER_BOOK_LIST_URL, query);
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
        // The base parse runs before the clear, so any cards it leaves in cardList are dropped and
        // only the cards built below remain.
        super.parseData(json);
        this.cardList.clear();
        JSONObject booksheetInfos = json.optJSONObject("booksheetInfos");
        if (booksheetInfos == null) {
            return;
        }
        // optLong gives 0 when pagestamp is absent, and both version and pageStamp take that
        // value.
        this.version = this.pageStamp = booksheetInfos.optLong("pagestamp");
        JSONArray bookSheets = booksheetInfos.optJSONArray("bookSheet");
        if (bookSheets == null) {
            return;
        }
        for (int i = 0; i < bookSheets.length(); i++)
        {
            JSONObject bookSheet = bookSheets.optJSONObject(i);
            BookListSquareCommonCard card = new BookListSquareCommonCard(this, "his_book_list");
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
