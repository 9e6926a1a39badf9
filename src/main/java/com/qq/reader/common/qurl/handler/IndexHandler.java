/*
 * Handles the "index" qurl action, matched ignoring case, by calling JumpUtil.goToMainPage.
 * openIndex first attaches the current qurl to the handler's jump parameter through setQurl, then
 * passes the result as the jump parameter.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

public class IndexHandler extends BaseQurlHandler {

	private final String indexAction = "index";//索引页面

	public IndexHandler(Activity activity, String server, String action) {
		super(activity, server, action);
	}

	@Override
	public void addKeywords(List<String> lst) {
		lst.add(indexAction);
	}

	@Override
	public boolean handle() throws Exception {
		String itemActionName = getActionName();
		if (indexAction.equalsIgnoreCase(itemActionName)) {
			openIndex();
			return true;
		}
		return false;
	}

	public void openIndex() {
		JumpUtil.goToMainPage(getActivity(), getJumpParameter().setQurl(getQurl()));
	}
}
