/*
 * Turns one card description of a book-library response into cards, chosen by its "type". "count"
 * gives a title card, "line" a line card, and "recmd" a recommend card that is fed the whole data
 * set. The category-list types give rows of two entries each. The month-vip flag in the arguments
 * selects the month book-lib URL, with the parent category as its channel, and also selects the
 * suffix of the stat page id. Paging is off, pull refresh is on, and the page is shown in
 * NativePageFragmentForStackChild.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackTabLineCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackTabRecommendCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackTabRowCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackTabTitleCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForStackChild;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>
 * 作为NativePageFragmentForStackChild的数据源，
 * </strong>
 */
public class StackTabPage extends NativePageBase {
	private boolean monthVip = false;

    public StackTabPage(Bundle arguments2) {
        super(arguments2);
        boolean isMonthVip = arguments2.getBoolean("key_month_vip", false);
        if (isMonthVip) {
        	monthVip = true;
        }
    }

    @Override
    protected void parseCards(JSONObject root, JSONObject dataSet) {
        String type = null;
        try {
            // A missing "type" throws, and the catch below drops the whole description. Card keys
            // and data lookups use the original-case type. Only the comparisons use the lowercased
            // copy, and those ignore case anyway.
            type = root.getString("type").toLowerCase();
            BaseCard card = null;
            JSONObject data = null;
            JSONArray items = null;
            if ("count".equalsIgnoreCase(type)) {
                card = new StackTabTitleCard(this, root.getString("type"));
                // optJSONObject gives null when the key is absent or not an object, and that null
                // is passed straight to fillData.
                data = dataSet.optJSONObject(root.getString("type"));
                card.fillData(data);
                card.setEventListener(getListener());
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            } else if ("boyCategoryList".equalsIgnoreCase(type)
                    || "girlCategoryList".equalsIgnoreCase(type)
                    || "comicCategoryList".equalsIgnoreCase(type)
                    || "publishCategoryList".equalsIgnoreCase(type)
                    || "audioCategoryList".equalsIgnoreCase(type)
                    || "categoryList".equalsIgnoreCase(type)) {
                items = dataSet.optJSONArray(root.getString("type"));
                if (items == null) {
                    return;
                }
                // Each pass takes one or two entries. For example, 5 entries give rows [0,1],
                // [2,3] and [4], which is three cards, the last one holding a single entry.
                for (int j = 0, jLength = items.length(); j < jLength;) {
                    // The card key comes from resolveCategoryKey, so the parent category in the
                    // arguments overrides the type name given by the response.
                    card = new StackTabRowCard(this, resolveCategoryKey(root.getString("type")));
                    // A non-object entry throws here. The catch stops the remaining rows for this
                    // type and keeps the rows already added.
                    data = items.getJSONObject(j);
                    JSONArray partArray = new JSONArray();
                    partArray.put(data);
                    // 继续取下一条
                    j++;
                    if (j >= jLength) {
                        card.fillData(partArray);
                        card.setEventListener(getListener());
                        cards.add(card);
                        cardsById.put(card.getCardId(), card);
                    } else {
                        partArray.put(items.getJSONObject(j));
                        // 继续取下一条
                        j++;
                        card.fillData(partArray);
                        card.setEventListener(getListener());
                        cards.add(card);
                        cardsById.put(card.getCardId(), card);
                    }

                }
            } else if ("line".equalsIgnoreCase(type)) {
                card = new StackTabLineCard(this, root.getString("type"));
                data = dataSet.optJSONObject(root.getString("type"));
                card.fillData(data);
                card.setEventListener(getListener());
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            } else if ("recmd".equalsIgnoreCase(type)) {
                card = new StackTabRecommendCard(this, root.getString("type"));
                // The recommend card gets the whole data set, not a sub-object picked out by type.
                card.fillData(dataSet);
                card.setEventListener(getListener());
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the parent category "1" to "5" to the boy, girl, publish, comic and audio list names.
     * Any other value, or a missing one, keeps the given name. For example, "4" gives
     * comicCategoryList.
     */
    private String resolveCategoryKey(String keyName) {
        // 通过pereCatogory来判断是哪个页面
        if (arguments != null) {
            String pereCategory = arguments
                    .getString("URL_BUILD_PERE_CATEGORY", "");
            if ("1".equals(pereCategory)) {
                keyName = "boyCategoryList";
            } else if ("2".equals(pereCategory)) {
                keyName = "girlCategoryList";
            } else if ("3".equals(pereCategory)) {
                keyName = "publishCategoryList";
            } else if ("4".equals(pereCategory)) {
                keyName = "comicCategoryList";
            } else if ("5".equals(pereCategory)) {
                keyName = "audioCategoryList";
            }
        }
        return keyName;
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForStackChild.class;
    }

	@Override
	protected StatEvent createStatInfo(Bundle bundle) {
		if (bundle != null) {
			// The resulting id is "pn_bookLib_monthvip" or "pn_bookLib_general". It is written
			// into the bundle before the super call so that the stat info built there can read it.
			String pageId = "pn_bookLib_";
			if (bundle.getBoolean("key_month_vip", false)) {
				pageId += "monthvip";
			} else {
				pageId += "general";
			}
			bundle.putString("KEY_JUMP_PAGEDID", pageId);
		}
		return super.createStatInfo(bundle);
	}

	@Override
	public String buildUrl(Bundle arguments) {
		// Uses the bundle passed in, not the page's arguments field.
		NativeUrlBuilder b = new NativeUrlBuilder(arguments);
		if (arguments.getBoolean("key_month_vip", false)) {
			String pereCategory = arguments
					.getString("URL_BUILD_PERE_CATEGORY");
			StringBuilder sb = new StringBuilder();
			sb.append("queryMonthBookLib?");
			sb.append("channel=").append(pereCategory);
			return b.build(AppConfig3.BOOK_STORE_URL, sb.toString());
		} else {
			// Non-vip pages use the builder's default base with the operation query.
			return b.buildDefault("queryOperation?");
		}
	}
}
