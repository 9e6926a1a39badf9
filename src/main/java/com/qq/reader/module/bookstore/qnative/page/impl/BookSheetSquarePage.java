/*
 * Loads a paged list of book sheets tied to one book and turns each entry into a square-style
 * card. buildUrl sends the book id, book type, optional data type and a page stamp. parseData
 * stores the stamp the server returns, so the next buildUrl call sends that value minus one. Cards
 * are only appended, never cleared, which suits the load-more fragment this page selects;
 * pull-to-refresh is turned off.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSheetSquarePage extends NativePageBase {
    public BookSheetSquarePage(Bundle params) {
        super(params);
    }

    @Override
    public String buildUrl(Bundle params) {
        new NativeUrlBuilder(params);
        String bookId = params.getString("_id");
        String booktype = params.getString("book_type");
        String datatype = params.getString("data_type");
        // A missing "_id" or "book_type" still produces its parameter, with the text null as the
        // value, because string concatenation renders null that way.
        String param = "?bid=" + bookId;
        param = param + ("&bookType=" + booktype);
        if (!TextUtils.isEmpty(datatype)) {
            param = param + "&dataType=" + datatype;
        }
        // The stored page stamp is stepped back by one on every request
        this.version -= 1L;
        // Example: if the last response carried pagestamp 7, this request sends pagestamp=6; in
        // general it is one less than the value held before this call.
        String longParam = "&pagestamp=" + this.version;
        return AppConfig3.BookStoreUrls.INCLUDE_BOOK_SHEETS_URL + param + longParam;
    }

    @Override
    protected StatEvent createStatInfo(Bundle params) {
        JumpStatInfo statInfo = new JumpStatInfo(params);
        statInfo.setPageName("pn_secondpage_booklist");
        return statInfo;
    }

    @Override
    public void parseData(JSONObject data) {
        super.parseData(data);
        JSONObject sheetSquare = data.optJSONObject("booksheetInfos");
        if (sheetSquare != null) {
            // optLong gives 0 when the stamp is absent, so the following request would send
            // pagestamp=-1.
            this.version = sheetSquare.optLong("pagestamp");
            JSONArray booktheme = sheetSquare.optJSONArray("bookSheet");
            if (booktheme != null) {
                for (int j = 0; j < booktheme.length(); j++) {
                    JSONObject bookJson = booktheme.optJSONObject(j);
                    // Each entry becomes its own card, appended after any cards from earlier
                    // pages.
                    BookListSquareCommonCard card = new BookListSquareCommonCard(this, "include_this_book");
                    card.fillData(bookJson);
                    card.setEventListener(getListener());
                    this.cards.add(card);
                }
            }
        }
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }
}
