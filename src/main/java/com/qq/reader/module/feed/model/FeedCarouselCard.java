/*
 * Parses a uistyle 7 feed card into a new card that holds a list of carousel items, and steps a
 * wrap-around index over those items. Each item carries a title, desc, qurl, tip, image and an
 * optional list of numeric bids. parse writes uistyle and positionId onto the receiver, but
 * returns a fresh instance, or null. cycle changes the index of the card passed in, not of this.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播卡片(UI_STYLE == 7)
 */
public class FeedCarouselCard extends FeedCardData {

	// 轮播卡片内容
	private ArrayList<FeedCarouselItem> carouselItems;
	// 当前轮播的位置下标
	private int currentIndex;

	@Override
	public FeedCardData parse(JSONObject jSonObject) {
		FeedCardData card = null;

		if (jSonObject != null) {
			// UI_STYLE
			int uiStyle = jSonObject.optInt("uistyle");
			this.uiStyle = uiStyle;
			// positionId
			this.positionId = jSonObject.optString("positionId");

			// Any other style returns null, even though uiStyle and positionId were already
			// written to this instance.
			if (uiStyle == 7) {
				JSONArray contentArray = jSonObject
						.optJSONArray("content");
				// An array whose entries are all non-objects still yields a card, with an empty
				// item list.
				if (contentArray != null && contentArray.length() >= 1) {
					// 轮播卡片内容
					ArrayList<FeedCarouselItem> items = new ArrayList<FeedCarouselItem>();

					for (int i = 0; i < contentArray.length(); i++) {
						JSONObject itemJson = contentArray.optJSONObject(i);
						if (itemJson != null) {
							FeedCarouselItem item = new FeedCarouselItem();

							item.title = itemJson.optString("title");
							item.desc = itemJson.optString("desc");

							item.qurl = itemJson.optString("qurl");
							item.tip = itemJson.optString("tip");

							// bids
							JSONArray bidArray = itemJson
									.optJSONArray("bids");
							// bids stays null when the array is missing or empty, so readers must
							// null-check it; optLong gives 0 for an entry that is not a number.
							if (bidArray != null && bidArray.length() > 0) {
								item.bids = new ArrayList<Long>();

								for (int j = 0; j < bidArray.length(); j++) {
									long bid = bidArray.optLong(j);
									item.bids.add(bid);
								}
							}

							// image
							item.image = itemJson.optString("image");

							items.add(item);
						}
					}

					// A new card is returned rather than this one, so its currentIndex starts at
					// 0.
					FeedCarouselCard carouselCard = new FeedCarouselCard();
					carouselCard.carouselItems = items;
					carouselCard.uiStyle = this.uiStyle;
					carouselCard.positionId = this.positionId;

					card = carouselCard;
				}
			}

		}

		return card;
	}

	/**
	 * 获取轮播内容列表
	 */
	public ArrayList<FeedCarouselItem> getItems() {
		return this.carouselItems;
	}

	/**
	 * 轮播一次
	 */
	@Override
	public FeedCardData cycle(FeedCardData card) {
		if (card instanceof FeedCarouselCard) {
			FeedCarouselCard carouselCard = (FeedCarouselCard) card;

			// 轮播卡片内容
			ArrayList<FeedCarouselItem> items = carouselCard.getItems();
			if (items != null) {
				int index = carouselCard.getIndex();
				int length = items.size();

				// With zero or one item the index is left as it is. Example: with 3 items and
				// index 2, the increment gives 3, which equals length, so it wraps to 0.
				if (length > 1) {
					if (++index == length) {
						index = 0;
					}

					carouselCard.setIndex(index);
				}
			}
		}

		// The same object comes back whether or not it changed; a card of another class passes
		// through untouched.
		return card;
	}

	/**
	 * 获取轮播的位置
	 */
	public int getIndex() {
		return this.currentIndex;
	}

	/**
	 * 设置轮播的位置
	 */
	public void setIndex(int index) {
		this.currentIndex = index;
	}
}
