/*
 * Shows a title-only topic card. parseData copies title and pushName, and attachView puts them
 * into the CardTitle view and reports column exposure.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.R;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class TopicLeftTitleCard extends SecondPageBaseCard {

	public static final String TOPIC_TITLE_STYLE = "topic_title";
	TitleInfo titleInfo = new TitleInfo();

	public TopicLeftTitleCard(BaseNativePage nativePage, String cardRootId) {
		super(nativePage, cardRootId);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.topic_title_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject objJson) throws Exception {
	    super.parseData(objJson);
		boolean ret = false;
		// Missing keys become empty strings through optString; only a null object makes this
		// return false.
		if (objJson != null) {
			titleInfo.title = objJson.optString("title");
			titleInfo.pushName = objJson.optString("pushName");
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected void analysisStatData(JSONObject json) {
		if (json != null) {
			// The stat info is built from "position" only for the topic_title type. Other types
			// leave mCardStatInfo unchanged.
			if (TOPIC_TITLE_STYLE.equals(mType)) {
				String position = json.optString("position");
				mCardStatInfo = new ClassStatInfo(position);
			}
		}
	}

	@Override
	public void attachView() {
	    // mDis is set to the current time each time the view is attached.
	    mDis = System.currentTimeMillis();
		CardTitle cardTitle = (CardTitle) ViewHolderUtils.findCachedView(
				getCardRootView(), R.id.card_title);
		cardTitle.setCardTitle(0, titleInfo.title,
				titleInfo.pushName, null);
		statColumnExposure();
	}

	public class TitleInfo {
		public String title;
		public String pushName;
	}
}
