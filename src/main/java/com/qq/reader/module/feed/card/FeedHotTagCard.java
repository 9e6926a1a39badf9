/*
 * Shows the entries of "adList" as text tags in a TagContainerLayout, in list order. Each entry is
 * parsed into a TagBookItem holding a title, a target URL, a position id and an origin value. A
 * tap on a tag opens its URL and reports a click, while exposure reports every shown tag; both
 * first set the card's shared stat info to that tag's position id, so every report carries the id
 * of its own tag.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.TagContainerLayout;
import com.qq.reader.view.TagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedHotTagCard extends FeedCommonBaseCard {

	private static final String TAG = FeedHotTagCard.class.getSimpleName();
	
	/**
	 * Holds one tag entry; origin is read from the nested stat_params object and stays null when
	 * that object is absent.
	 */
	private class TagBookItem extends CardItem {
		public String positionId;
		public String origin;
		public String title;
		public String url;

		public TagBookItem() {

		}

		@Override
		public void parseData(JSONObject itemObj) {
			if (itemObj != null) {
				positionId = itemObj.optString("positionId");
				JSONObject statParams = itemObj.optJSONObject("stat_params");
				
				if(statParams != null){
					origin = statParams.optString("origin");
				}
				
				title = itemObj.optString("title");
				url = itemObj.optString("url");
			}
		}

	}

	public FeedHotTagCard(BaseNativePage pageObj, int firstLevelType, int secondLevelType) {
		super(pageObj, TAG, firstLevelType, secondLevelType);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.qr_card_layout_feed_hot_tag;
	}

	@Override
	protected void showItems(final List<CardItem> items) {
		TagContainerLayout mTagContainerLayout = (TagContainerLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tag_container_layout);
		// Tags are taken by plain list index, not through showRandomIndexList, so the first
		// mDispaly entries are shown in order.
		ArrayList<String> displayTag = new ArrayList<String>(mDispaly);
		for (int i = 0; i < mDispaly; i++) {
			TagBookItem item = (TagBookItem) items.get(i);
			displayTag.add(item.title);
		}

		mTagContainerLayout.setTags(displayTag);
		mTagContainerLayout.setOnTagClickListener(new TagView.TagClickListener() {
			@Override
			public void onTagClick(int position, String text) {
				// The position is checked against mDispaly before indexing, so a position outside
				// the shown tags does nothing.
				if (position >= 0 && position < mDispaly) {
					final TagBookItem item = (TagBookItem) items.get(position);
					try {
						URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.url);
						// The shared stat info is set to this tag's position id before the click
						// is reported and stays set afterwards; a failure in the jump skips both
						// steps and is only printed.
						mCardStatInfo.setClassName(item.positionId);
						statItemClick("aid", item.origin, position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			// Cross and long clicks on tags are ignored.
			@Override
			public void onTagCrossClick(int position) {
			}

			@Override
			public void onTagLongClick(int position, String text) {
			}
		});

	}

	@Override
	public void refresh() {

	}

	@Override
	protected boolean isRandomStartPos() {
		return false;
	}

	@Override
	protected String getListName() {
		return "adList";
	}

	@Override
	protected int getMinShowItemCount() {
		// 全部显示
		return -1;
	}

	@Override
	protected CardItem parseItem(int position, JSONObject itemObj) {
		TagBookItem aitem = new TagBookItem();
		aitem.parseData(itemObj);
		
		return aitem;
	}

	@Override
	protected void analysisStatData(JSONObject dataObj) {
		mCardStatInfo = new ClassStatInfo("");
	}
	
	@Override
	protected void itemsExposure() {
		for (int i = 0; i < mDispaly; i++) {
			TagBookItem item = (TagBookItem) getItemList().get(i);
			
			// Each exposure runs after the class name is switched to that tag's position id, so
			// the shared stat info ends holding the last tag's id.
			mCardStatInfo.setClassName(item.positionId);
			statItemExposure("aid", item.origin, i);
		}
	}

	@Override
	protected String getDefaultTitleStr() {
		return "热门标签";
	}
}
