/*
 * Builds an ordered list of RankItem objects from a ranking response. The optional "category"
 * object comes first, tagged with the key all_category, followed by each object of the "rank"
 * array in order. Both parseData and copyFrom rebuild the list from scratch, and copyFrom re-reads
 * the JSON text taken over from the old page. buildUrl picks the month-rank or the operation query
 * from the month-vip flag in the page's own arguments.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.item.RankItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankPage extends NativePageBase {
    
    /**
     * The same list instance is returned by getRankItems and cleared on every rebuild, so holders
     * of it see the new contents.
     */
    private List<RankItem> rankItems=new ArrayList<RankItem>();
    
    public List<RankItem> getRankItems() {
        return rankItems;
    }

	public RankPage(Bundle arguments) {
		super(arguments);
	}
	
	@Override
	public void copyFrom(BaseNativePage oldPage) {
		super.copyFrom(oldPage);
		try {
			if (!TextUtils.isEmpty(jsonText)) {

				JSONObject json = new JSONObject(jsonText);
				JSONArray rankJson = json.optJSONArray("rank");
				// If there is no "rank" array, copyFrom leaves the list exactly as it was and does
				// not add the category item. parseData behaves differently in this case.
				if (rankJson != null) {

					int itemLength = rankJson.length();
					getRankItems().clear();
					// 先加入All Category 这个item
					addCategoryItem(json);
					if (itemLength > 0) {
						for (int i = 0; i < itemLength; i++) {
							if (rankJson.get(i) != null) {
								// An entry that is not an object makes getJSONObject throw. The
								// catch below then ends the loop, and the items added before that
								// entry are kept.
								JSONObject itemJson = rankJson
										.getJSONObject(i);
								RankItem item = new RankItem();
								item.parseData(itemJson);
								addRankItem(item);
							}
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Every item passes through this hook, including the all_category item.
     */
    protected void addRankItem(RankItem item) {
        rankItems.add(item);
    }

	/**
	 * Adds the "category" object as the all_category item. With no "category" object the list
	 * starts at the first rank entry.
	 */
	private void addCategoryItem(JSONObject json) {
		JSONObject caJson = json.optJSONObject("category");
		if (caJson != null) {
			RankItem category = new RankItem();
			category.parseData(caJson);
			category.setKey("all_category");
			addRankItem(category);
		}
	}
    
	@Override
	public int computeKeyHash() {
		// The hash depends only on pageKey.
		return pageKey.hashCode();
	}

	@Override
	public void parseData(JSONObject json) {
		super.parseData(json);
		
		try {
            // Clearing and adding the category happen even without a "rank" array. For example, a
            // response with only "category" yields a list of one item.
            getRankItems().clear();
			// 先加入All Category 这个item
			addCategoryItem(json);
			JSONArray rankJson = json.optJSONArray("rank");
			if (rankJson != null) {

				int itemLength = rankJson.length();
				if (itemLength > 0) {
					for (int i = 0; i < itemLength; i++) {
						if (rankJson.get(i) != null) {
							JSONObject itemJson = rankJson.getJSONObject(i);
							RankItem item = new RankItem();
							item.parseData(itemJson);
							addRankItem(item);
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String buildUrl(Bundle arguments) {
		NativeUrlBuilder b = new NativeUrlBuilder(this.arguments);
		StringBuilder sb = new StringBuilder();
		// Reads the page's own arguments field, not the bundle passed to this method.
		if (this.arguments.getBoolean("key_month_vip", false)) {
			sb.append("queryMonthRank?");
		} else {
			sb.append("queryOperation?");
		}
		return b.build(AppConfig3.BOOK_STORE_URL, sb.toString());
	}
}
