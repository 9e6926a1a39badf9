/*
 * Builds the real-time discount page from book-list JSON stored in the page arguments under
 * "key_data", not from the response passed to parseData. The "bookList" array of that data becomes
 * a single list card.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <strong>
 *     Promotional/Discount—— 实时限免
 * </strong>
 */
public class RealtimeDiscountPage extends NativePageBase {
	
	public RealtimeDiscountPage(Bundle arguments) {
        super(arguments);
    }

	@Override
	public void parseData(JSONObject json) {
		super.parseData(json);
		cards.clear();
		cardsById.clear();
		Bundle args = getArguments();
		String outerData = args.getString("key_data");
		if (TextUtils.isEmpty(outerData)) {
			// Without outer data the page ends up with no cards, and jsonText and version keep
			// whatever the super parse set.
			return;
		}
		jsonText = outerData;
		try {
		JSONObject jsonResult = new JSONObject(outerData);
		JSONArray listItem = jsonResult.optJSONArray("bookList");
		ListCardCommon card = null;
		if (listItem != null) {
            card=new ListCard4Book(this,"bookList");
            card.setEventListener(getListener());
            card.fillData(listItem);
            cards.add(card);
            cardsById.put(card.getCardId(), card);
        }
		} catch (Exception e) {
			// A malformed string is only logged. The page then has no card, but version is still
			// reset below.
			Logger.e("Error",e.getMessage());
		}
		version = 0;
	}

}
