/*
 * Static placeholder card that inflates the no-reply tip layout; parseData always succeeds and
 * attachView binds nothing, since the layout carries no data.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class BookClubNoReplyTipCard extends BaseEmptyCard {

	
	public BookClubNoReplyTipCard(BaseNativePage bnp, String _cid) {
		super(bnp, _cid);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.localstore_card_no_reply_tip;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		return true;
	}

	@Override
	public void attachView() {
	}

}
