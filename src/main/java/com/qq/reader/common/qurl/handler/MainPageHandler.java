/*
 * Maps three qurl actions, matched ignoring case, to JumpUtil calls. mainpage calls goToMainPage,
 * column calls goToColumn with the cId parameter, and category calls goToCategory with cId or a
 * fallback. Each call passes a null jump parameter, cast so that the JumpActivityParameter
 * overload is chosen.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;
import java.util.Map;

public class MainPageHandler extends BaseQurlHandler {

	private final String mainPageAction = "mainpage";
	private final String columnAction = "column";
	private final String categoryAction = "category";

	public MainPageHandler(Activity activity, String server, String action) {
		super(activity, server, action);
	}

	@Override
	public void addKeywords(List<String> lst) {
		lst.add(mainPageAction);
		lst.add(columnAction);
		lst.add(categoryAction);
	}

	@Override
	public boolean handle() throws Exception {
		String itemActionName = getActionName();
		Map<String, String> paras = getParams();
		if (mainPageAction.equalsIgnoreCase(itemActionName)) {
			JumpUtil.goToMainPage(getActivity(),null);
			return true;
		}
		else if (columnAction.equalsIgnoreCase(itemActionName)) {
			String columnId = paras != null ? paras.get("cId") : null;
			// A column without a non-empty cId does not return here and falls through to the final
			// return false.
			if (!TextUtils.isEmpty(columnId)) {
				JumpUtil.goToColumn(getActivity(), (JumpActivityParameter) null, columnId);
				return true;
			}
		}
		else if (categoryAction.equalsIgnoreCase(itemActionName)) {
			String itemCategoryId = "";
			if (paras != null) {
				itemCategoryId = paras.get("cId");
			}
			// A missing or empty cId becomes "1", so category is always claimed and always jumps.
			if (TextUtils.isEmpty(itemCategoryId)) {
				itemCategoryId = "1";
			}
			JumpUtil.goToCategory(getActivity(), (JumpActivityParameter) null, itemCategoryId);
			return true;
		}
		return false;
	}

}
