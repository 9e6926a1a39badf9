/*
 * Makes one SurroundItemCard for each entry of the "dynamicInfo" array, in order, and records the
 * page stamp as the version. The page always reports that it needs a refresh, has paging off, and
 * is shown in NativePageFragmentForSurroundingAll. Its URL is the surrounding base URL with an
 * empty query part.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.impl.SurroundItemCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForSurroundingAll;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurroundingPage extends NativePageBase {
	public SurroundingPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForSurroundingAll.class;
    }

	@Override
	public void parseData(JSONObject json) {
		try {
			cards.clear();
			cardsById.clear();
			JSONArray items = json.optJSONArray("dynamicInfo");
			// The version is set even when there are no items. A missing pagestamp gives 0.
			version = json.optLong("pagestamp");
			if (items != null && items.length() > 0) {
				for (int i = 0; i < items.length(); i++) {
					// A non-object entry gives null here, and a card is still created and filled
					// with that null.
					JSONObject listItemJson = items.optJSONObject(i);
					// Every card gets the same empty key.
					SurroundItemCard card = new SurroundItemCard(this, "");
					if (card != null) {
						card.setEventListener(getListener());
						card.fillData(listItemJson);
						cards.add(card);
						cardsById.put(card.getCardId(), card);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean needsRefresh() {
		return true;
	}

	
	@Override
	public String buildUrl(Bundle bundle) {
		NativeUrlBuilder b = new NativeUrlBuilder(bundle);
		// Passes an empty query, so the URL depends only on the base URL and what the builder
		// takes from the bundle.
		return b.build(AppConfig3.SURROUNDING_URL, "");
	}
}
