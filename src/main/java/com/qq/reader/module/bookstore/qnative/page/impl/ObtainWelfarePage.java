/*
 * Welfare page: after the parent fills its cards, each non-null entry of the welfareList array
 * becomes a welfare list card, keyed in the card map by its array index. The URL is the welfare
 * path built from the bundle with an empty query. The page is never cached but supports refresh.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.impl.ObtainWelfareListCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForObtainWelfare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利页
 */
public class ObtainWelfarePage extends NativePageBase {

	public ObtainWelfarePage(Bundle bundle) {
		super(bundle);
	}

	@Override
	public void fillCards(JSONObject jsonObject) {
		super.fillCards(jsonObject);

		JSONArray cardItems = jsonObject.optJSONArray("welfareList");
		// A response without welfareList keeps only the cards the parent added.
		if(cardItems==null){
			return;
		}
		try {
			for (int i = 0; i < cardItems.length(); i++) {
				Object jsonObject1 = cardItems.get(i);
				if(jsonObject1==null){
					continue;
				}
				ObtainWelfareListCard card = new ObtainWelfareListCard(this, ObtainWelfareListCard.class.getSimpleName());
				card.fillData(jsonObject1);
				cards.add(card);
				// Keys are the index as a string, such as "0" and "1"; a skipped null entry leaves
				// a gap in the numbering.
				cardMap.put("" + i, card);
				card.setEventListener(getEventListener());
			}
		} catch (JSONException e) {
			// A failure stops the loop, and cards added before it stay on the page.
			e.printStackTrace();
		}
	}

	@Override
	public String buildUrl(Bundle bundle) {
		NativeUrlBuilder builder = new NativeUrlBuilder(bundle);
		StringBuilder sb = new StringBuilder();
		return builder.build(AppConfig3.WELFARE_PATH,sb.toString());
	}

	@Override
	public Class getFragmentClass() {
		return NativePageFragmentForObtainWelfare.class;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public boolean supportsRefresh() {
		return true;
	}
}
