/*
 * Category page built from a JSON array of card configurations. Each entry names a card class that
 * the card factory instantiates for this page's key, and the entry gains a filled-in more object
 * before the card builds from it. The category id given at construction selects per-category
 * values from the cids and titles objects and labels the page's stat event.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForOperationCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationCategoryPage extends KeyedPage {

	/**
	 * Key into each entry's cids and titles objects, and the value reported in stat info.
	 */
	private String categoryId;

	public OperationCategoryPage(Bundle bundle, String key, String categoryId){
		super(bundle, key);
		this.categoryId = categoryId;
		// Runs after categoryId is set, so the stat info carries the id.
		statEvent = createStatItem(bundle);
	}

	@Override
	public void parseCards(String jsonData) {
		try {
			JSONArray array = new JSONArray(jsonData);
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.getJSONObject(i);
				String type = obj.optString("type");
                String cardName = obj.optString("card");
                // A bare name such as FooCard becomes the factory's package plus .impl.FooCard; a
                // name containing a dot is used as is.
                if(!cardName.contains(".")){
                	cardName = CardFactory.class.getPackage().getName() + ".impl." + cardName;
                }
				BaseCard card = CardFactory.getInstance().create(this, getKey(), cardName, type);

				//直接配置的cid，否则取cids中当前分类对应的cid
				String cid = obj.optString("cid");
				if (TextUtils.isEmpty(cid)) {
					JSONObject cidsObj =obj.optJSONObject("cids");
					if (cidsObj!= null ) {
						// For example, cids {"12":"c1"} with categoryId 12 gives c1; a missing
						// entry leaves cid empty.
						cid = cidsObj.optString(categoryId);
					}

				}
				obj.put("more", buildMoreInfo(cid ,obj.optJSONObject("more"), obj));
				card.build(obj);
				// recCategory cards take the type as their id, so they sit in the map under
				// recCategory.
				if("recCategory".equals(type)){
					card.setCardId(type);
					card.setValue(categoryId);
					JSONObject titlesObj = obj.optJSONObject("titles");
					if(titlesObj != null){
						card.setConfigTitle(titlesObj.optString(categoryId));
					}

				}
				// Other cards still without an id fall back to cid, which may be empty.
				if (TextUtils.isEmpty(card.getCardId())) {
					card.setCardId(cid);
				}
				cards.add(card);
				// With duplicate ids the map keeps the later card while the list holds both.
				cardMap.put(card.getCardId(), card);
			}
		} catch (Exception e) {
			// Any failure abandons the remaining entries, keeping the cards already added.
			MonitorLog.error("Native", "page build error!", e);
		}
	}

	@Override
	public Class getFragmentClass() {
		return NativePageFragmentForOperationCategory.class;
	}

	/**
	 * Fills only fields the more object lacks: catetype, title and excludeSubcripts are copied
	 * from the entry, actionId defaults to cid, action to column and name to 更多.
	 */
	private JSONObject buildMoreInfo(String cid ,JSONObject moreJson, JSONObject obj){
	   try {
		   if (moreJson == null) {
			   moreJson = new JSONObject();
		   }
		   if (TextUtils.isEmpty(moreJson.optString("catetype"))) {
			   moreJson.put("catetype", obj.optString("catetype"));
		   }
		   if (TextUtils.isEmpty(moreJson.optString("actionId"))) {
			   moreJson.put("actionId", cid);
		   }

		   if (TextUtils.isEmpty(moreJson.optString("controllerTitle"))) {
			   moreJson.put("controllerTitle", obj.optString("title"));
		   }
		   if (TextUtils.isEmpty(moreJson.optString("action"))) {
			   moreJson.put("action", "column");
		   }
		   if (TextUtils.isEmpty(moreJson.optString("name"))) {
			   moreJson.put("name", "更多");
		   }
		   if (TextUtils.isEmpty(moreJson.optString("excludeSubcripts"))) {
			   moreJson.put("excludeSubcripts", obj.optString("excludeSubcripts"));
		   }

	   } catch (JSONException e) {
		   e.printStackTrace();
		   moreJson = null;
	   }
	   return moreJson;
   }

	@Override
	protected StatEvent createStatItem(Bundle cfg) {
		return new JumpStatInfo("pn_category", categoryId);
	}
}
