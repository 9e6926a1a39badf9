/*
 * A list-item card whose parseData ignores the JSON and instead succeeds only when AdvManager
 * returns ads for the id 104038.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.List;

import org.json.JSONObject;

public class TobeAuthorCard extends UsercenterListItemCard {

	public TobeAuthorCard(BaseNativePage bnpage, int order) {
		super(bnpage, order);
	}



	@Override
	protected boolean parseData(JSONObject object) throws Exception {
		List<AdvItem> advlist = AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList("104038");
		// A null list and an empty list both give false.
		if (advlist != null && advlist.size() > 0) {
			return true;
		}
		return false;
	}
}
