/*
 * Shows a block of topic entries parsed from the JSON array under "dataList". Each element becomes
 * a TopicItem via parseBookItem. showBook converts the first mDispaly items into TopicInfo view
 * models and passes them to the MonthAreaTopicView found under ll_topic_container. A click on an
 * entry records a jump stat, opens that entry's qurl through URLCenter, and then records a normal
 * click stat. itemExposure reports the same leading entries, keyed by their topic ids.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MonthAreaTopicCard extends MonthAreaBaseCard {
	
	private static final String JSON_KEY_BOOK_LIST = "dataList";
	private static final String JSON_KEY_IMAGE_URL = "imageUrl";
	private static final String JSON_KEY_QURL = "qurl";
	private static final String JSON_KEY_TITLE = "title";
	private static final String JSON_KEY_INTRO = "desc";
	private static final String JSON_KEY_TOPIC_ID = "topicId";
	
	private static final String TAG = "MonthAreaTopicCard";
	
	public MonthAreaTopicCard(BaseNativePage bindPage) {
		super(bindPage, TAG);
	}
	
	@Override
	protected void showBook() {
		// 显示包月区图书
		List<MonthAreaTopicView.TopicInfo> menuList = new ArrayList<MonthAreaTopicView.TopicInfo>();
		// Reads exactly mDispaly items with no bound on the list size, so the item list must hold
		// at least mDispaly entries when showBook runs.
		for (int i = 0; i < mDispaly; i++) {
			TopicItem bookitem = (TopicItem) getItemList().get(i);
			MonthAreaTopicView.TopicInfo item = bookitem.toViewItem();
			menuList.add(item);
		}
		
		if(menuList.size() > 0){
			MonthAreaTopicView topicWrapper = (MonthAreaTopicView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_topic_container);
			topicWrapper.setVisibility(View.VISIBLE);
			// The container keeps data and a click listener only when the built list holds exactly
			// mDispaly entries; any other count hides the whole topic block.
			if(menuList.size() == mDispaly){
				topicWrapper.setTopicInfo(menuList);
				topicWrapper.setOnItemClickListener(new MonthAreaTopicView.TopicClickListener() {
					@Override
					public void onItemClick(int index, MonthAreaTopicView.TopicInfo topicInfo) {
						// Wrapping the jump in a try means a failure in getting the activity or
						// running the URL is only printed, and normalClickStat below still runs
						// for every click.
						try {
							String qURL = topicInfo.getQurl();
							statItemClick("jump", "topicid", topicInfo.getCardId(), index);
							URLCenter.excuteURL(getEvnetListener().getFromActivity(), qURL);
						} catch (Exception e) {
							e.printStackTrace();
						}
						normalClickStat(index);
					}
				});
			}else{
				topicWrapper.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected CardItem parseBookItem(JSONObject jsonObject) {
		TopicItem menuItem = new TopicItem();
		menuItem.parseData(jsonObject);
		return menuItem;
	}

	@Override
	protected void itemExposure() {
		// Bounded by both mDispaly and the list size, so a short list is never over-read: with
		// mDispaly 3 and two parsed items, only indices 0 and 1 are reported.
		for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
			TopicItem item = (TopicItem) getItemList().get(i);
			// topicId comes from optString in parseData, so a missing key gives an empty id
			// string, never the text "null".
			statItemExposure("jump", "topicid", String.valueOf(item.topicId), i);
		}
	}

	@Override
	protected String getListName() {
		return JSON_KEY_BOOK_LIST;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.card_month_area_topic;
	}
	
	/**
	 * Holds one parsed topic entry; parseData fills it from a JSON element and toViewItem copies
	 * it into the view-side TopicInfo.
	 */
	public static class TopicItem extends CardItem {

		private String imageUrl;
		private String qurl;
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getQurl() {
			return qurl;
		}
		public void setQurl(String qurl) {
			this.qurl = qurl;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getTopicId() {
			return topicId;
		}
		public void setTopicId(String topicId) {
			this.topicId = topicId;
		}
		private String title;
		private String desc;
		private String topicId;
		
		/**
		 * Builds the TopicInfo with the topic id as its constructor argument and copies the other
		 * four fields across unchanged.
		 */
		public MonthAreaTopicView.TopicInfo toViewItem(){
			MonthAreaTopicView.TopicInfo info = new MonthAreaTopicView.TopicInfo(getTopicId());
			info.setImageUrl(getImageUrl());
			info.setDesc(getDesc());
			info.setQurl(getQurl());
			info.setTitle(getTitle());
			return info;
		}
		
		@Override
		public void parseData(JSONObject jsonObject) {
			// optString returns an empty string for an absent key, so every field is non-null
			// after parsing, even for a sparse element.
			imageUrl = jsonObject.optString(JSON_KEY_IMAGE_URL);
			qurl = jsonObject.optString(JSON_KEY_QURL);
			title = jsonObject.optString(JSON_KEY_TITLE);
			desc = jsonObject.optString(JSON_KEY_INTRO);
			topicId = jsonObject.optString(JSON_KEY_TOPIC_ID);
		}
		
	}
	
}
