/*
 * Shows a load-more card whose view is only the more link. For the topicMore type, doMoreClick
 * appends a pagestamp parameter to mMoreQUrl before the base class handles the click.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class TopicLoadMoreCard extends SecondPageBaseCard {

	/**
	 * 全部专题的Type
	 */
	public static final String TOPICMORE_TYPE = "topicMore";

	public TopicLoadMoreCard(BaseNativePage nativePage, String cardRootId) {
		super(nativePage, cardRootId);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.topic_more_card_layout;
	}

	@Override
	protected void doMoreClick() {
		// This rewrites mMoreQUrl in place. The contains check in composePageStamp stops a second
		// append on later clicks.
		if (TOPICMORE_TYPE.equals(getType())) {
			// add pagestamp to the more url
			mMoreQUrl = composePageStamp(mMoreQUrl);
		}

		super.doMoreClick();
	}

	@Override
	protected boolean parseData(JSONObject objJson) throws Exception {
		boolean isParsed = false;
		// A null object returns false without calling the base parser.
		if (objJson != null) {
			isParsed = true;
			super.parseData(objJson);
		}
		return isParsed;
	}

	@Override
	public void attachView() {
	    mDis = System.currentTimeMillis();
		setMoreView();
	}

	private String composePageStamp(String url) {
		// For example, "a?x=1" becomes "a?x=1&pagestamp=2" and "a" becomes "a?pagestamp=2". Empty
		// URLs and URLs already containing "pagestamp" come back unchanged.
		String ret = url;
		if (!TextUtils.isEmpty(ret) && !ret.contains("pagestamp")) {
			StringBuilder builder = new StringBuilder(url);
			if (ret.contains("?")) {
				builder.append("&");
			} else {
				builder.append("?");
			}
			builder.append("pagestamp=2");
			ret = builder.toString();
		}
		return ret;
	}
}
