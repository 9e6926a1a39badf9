/*
 * Tip card that only shows a fixed layout. The constructor presets mDataState to 1001, parseData
 * always returns false so no JSON ever fills it, and attachView binds nothing.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class BookOffShelvesTipCard extends BaseEmptyCard
{

	public BookOffShelvesTipCard(BaseNativePage bindActivity, String tag)
	{
		super(bindActivity, tag);
		this.mDataState = 1001;
	}

	@Override
	public int getResLayoutId()
	{
		return R.layout.localstore_card_book_off_shelves_tip;
	}

	@Override
	protected boolean parseData(JSONObject json) throws Exception
	{
		return false;
	}

	@Override
	public void attachView()
	{
	}

}
