/*
 * Routes the "booklist" qurl action to a native book-list page scoped to a coupon and a column.
 * addKeywords registers the action, and handle matches it ignoring case and reads couponid and cid
 * from the parameters. openBookList packs both values into a Bundle with fixed page keys and
 * passes it to JumpUtil.goToNativePage.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;
import java.util.Map;

public class BookListHandler extends BaseQurlHandler {

	public BookListHandler(Activity activity, String server, String action) {
		super(activity, server, action);
	}

	private final String actionName = "booklist";
	private final String couponIdKey = "couponid";
	private final String cidKey = "cid";

	@Override
	public void addKeywords(List<String> lst) {
		lst.add(actionName);
	}

	@Override
	public boolean handle() throws Exception {
		String itemActionName = getActionName();
		Map<String, String> paras = getParams();
		// The action is claimed even when parameters are absent or incomplete: nothing is
		// launched, but true is still returned.
		if (actionName.equalsIgnoreCase(itemActionName)) {
			if (paras != null) {
				String couponId = paras.get(couponIdKey);
				String cid = paras.get(cidKey);
				// Both ids are required, so an empty couponid or cid skips the jump.
				if (!TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(cid)) {
					openBookList(couponId, cid);
				}
			}
			return true;
		}
		return false;
	}

	private void openBookList(String couponId, String cid) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_JUMP_PAGENAME", "page_name_appointed_book_list");
		bundle.putString("LOCAL_STORE_IN_TITLE", "可用书籍");
		bundle.putLong("KEY_PAGEINDEX", 1L);
		bundle.putString("URL_BUILD_PERE_COUPON_ID", couponId);
		bundle.putString("URL_BUILD_PERE_COLS", cid);
		JumpUtil.goToNativePage(getActivity(), bundle, null);
	}
}
