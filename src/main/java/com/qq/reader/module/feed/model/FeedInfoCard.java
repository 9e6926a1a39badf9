/*
 * Parses a uistyle 8 card whose content object holds a link, a list of short info items (title,
 * desc) and a list of bids kept as strings. The result is a new FeedInfoCard. parse writes uistyle
 * and positionId onto the receiver and returns null when the style is not 8 or content is not an
 * object. cycle moves two separate wrap-around indexes on the card passed in, one over the items
 * and one over the bids.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简讯卡片(UI_STYLE == 8)
 */
public class FeedInfoCard extends FeedCardData {
	// 简讯内容
	private ArrayList<FeedInfoItem> infoItems;
	// 简讯URL
	private String url;
	// 简讯Bid列表
	private ArrayList<String> bidIds;

	// 当前简讯的位置下标
	private int itemIndex = 0;
	// 当前Bid的位置下标
	private int bidIndex = 0;

	@Override
	public FeedCardData parse(JSONObject jSonObject) {
		FeedCardData card = null;

		if (jSonObject != null) {
			// UI_STYLE
			int uiStyle = jSonObject.optInt("uistyle");
			this.uiStyle = uiStyle;
			// positionId
			this.positionId = jSonObject.optString("positionId");

			if (uiStyle == 8) {
				JSONObject contentObject = jSonObject
						.optJSONObject("content");

				// A content object with neither info nor bids still produces a card, whose two
				// lists stay null.
				if (contentObject != null) {
					FeedInfoCard infoCard = new FeedInfoCard();

					// URL
					infoCard.url = contentObject.optString("qurl");

					// 简讯内容
					JSONArray infoArray = contentObject
							.optJSONArray("info");

					if (infoArray != null && infoArray.length() > 0) {
						ArrayList<FeedInfoItem> items = new ArrayList<FeedInfoItem>();

						for (int i = 0; i < infoArray.length(); i++) {
							// Entries that are not objects are skipped, so the item list can be
							// shorter than the array, or even empty.
							FeedInfoItem item = new FeedInfoItem();

							JSONObject infoJson = infoArray.optJSONObject(i);
							if (infoJson == null) {
								continue;
							}
							item.title = infoJson.optString("title");
							item.desc = infoJson.optString("desc");

							items.add(item);
						}

						infoCard.infoItems = items;
					}

					// 简讯的Bid
					JSONArray bidArray = contentObject
							.optJSONArray("bids");

					// Every position is kept, so the bid list has the same length as the array.
					if (bidArray != null && bidArray.length() > 0) {
						ArrayList<String> bids = new ArrayList<String>();

						for (int i = 0; i < bidArray.length(); i++) {
							bids.add(bidArray.optString(i));
						}

						infoCard.bidIds = bids;
					}

					infoCard.uiStyle = this.uiStyle;
					infoCard.positionId = this.positionId;

					card = infoCard;
				}

			}

		}

		return card;
	}

	/**
	 * 获取简讯内容列表
	 */
	public ArrayList<FeedInfoItem> getInfoItems() {
		return this.infoItems;
	}

	/**
	 * 获取简讯URL
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * 获取简讯Bid列表
	 */
	public ArrayList<String> getBidIds() {
		return this.bidIds;
	}

	/**
	 * 轮播一次
	 */
	@Override
	public FeedCardData cycle(FeedCardData card) {
		if (card instanceof FeedInfoCard) {
			FeedInfoCard infoCard = (FeedInfoCard) card;

			// 简讯内容
			ArrayList<FeedInfoItem> items = infoCard.getInfoItems();
			if (items != null) {
				int index = infoCard.getItemIndex();
				int length = items.size();

				// With fewer than two items the index is left alone. Example: with 2 items and
				// index 1, the increment gives 2, so it wraps to 0.
				if (length > 1) {
					if (++index == length) {
						index = 0;
					}

					infoCard.setItemIndex(index);
				}
			}

			// 简讯Bid
			ArrayList<String> bids = infoCard.getBidIds();
			// The bid index moves on its own, so lists of different lengths drift apart. With 3
			// items and 2 bids, starting at 0 and 0, two calls leave the item index at 2 and the
			// bid index at 0.
			if (bids != null) {
				int length = bids.size();
				int index = infoCard.getBidIndex();

				if (length > 1) {
					if (++index == length) {
						index = 0;
					}

					infoCard.setBidIndex(index);
				}
			}
		}

		// The card passed in is returned, changed in place or left untouched.
		return card;
	}

	/**
	 * 获取当前简讯的位置
	 */
	public int getItemIndex() {
		return this.itemIndex;
	}

	/**
	 * 设置当前简讯的位置
	 */
	public void setItemIndex(int index) {
		this.itemIndex = index;
	}

	/**
	 * 获取当前Bid的位置
	 */
	public int getBidIndex() {
		return this.bidIndex;
	}

	/**
	 * 设置当前Bid的位置
	 */
	public void setBidIndex(int index) {
		this.bidIndex = index;
	}
}
