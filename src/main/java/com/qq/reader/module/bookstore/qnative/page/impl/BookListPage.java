/*
 * Builds one list card from a book-list response and keeps the raw JSON, the expiry time, the page
 * stamp and the next page index on the page. It can also set the page title from the response's
 * column info. The nested stat event reads the action id from the stat bundle and writes it as the
 * class name of every stat record it is applied to.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.stat.newstat.StatInfo;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListPage extends RebindNativePage{

	private static class ActionIdStatEvent extends JumpStatInfo {
		private String actionId;
		public ActionIdStatEvent(Bundle statExtra) {
			super(statExtra);
			if (statExtra != null) {
				// Stays null when the bundle is null or has no action id, and that null is then
				// passed to setClassName.
				actionId = statExtra.getString("KEY_ACTIONID");
			}
		}
		
		@Override
		public void applyTo(StatInfo statEvent) {
			super.applyTo(statEvent);
			if (statEvent != null) {
				statEvent.setClassName(actionId);
			}
		}
	}

	public BookListPage(Bundle arguments) {
        super(arguments);
    }

	@Override
	protected StatEvent createStatInfo(Bundle bundle) {
		return new ActionIdStatEvent(bundle);
	}

	@Override
	public void parseData(JSONObject root) {
        // Both collections are emptied first, so a re-parse replaces the page's cards instead of
        // adding to them.
        cards.clear();
        cardsById.clear();
        jsonText = root.toString();
        json=root;
        long overTime=root.optLong("expireTime");
        // The response value is taken as seconds and stored as milliseconds. For example, 3600
        // becomes 3600000. A missing key gives 0.
        setExpireTime(overTime*1000);
        version = root.optLong("pagestamp");
        nextPage = root.optInt("nextPage");
        JSONArray itemArray = root.optJSONArray("bookList");
        // "books" is only a fallback for when "bookList" is missing. If neither array is present,
        // no card is added and the page has no cards.
        if(itemArray == null){
        	itemArray = root.optJSONArray("books");
        }
        if (itemArray != null) {
            ListCardCommon card = new ListCard4Book(this, "bookList");
            card.setEventListener(getListener());
            card.fillData(itemArray);
            cards.add(card);
            cardsById.put(card.getCardId(), card);
        }
        JSONObject columnInfoJson = root.optJSONObject("columnInfo");
        // 解析出栏目名称，如果在arguments里没有相关值，就用columnName来设定标题
        if (columnInfoJson != null && !arguments.containsKey("LOCAL_STORE_IN_TITLE")) {
			String columnName = columnInfoJson.optString("name");
			// An empty name leaves the title key absent, so a later parse can still set it.
			if (!TextUtils.isEmpty(columnName)) {
				arguments.putString("LOCAL_STORE_IN_TITLE", columnName);
			}
		}
    }

	@Override
	public void applyPage(NativePageBase newPage, boolean reload) {
		
	}
}
