/*
 * Turns recommendation-related qurl actions into recommend-tab and hot-tag jumps. addKeywords
 * registers the names, and handle compares them case-sensitively with equals, unlike the other
 * handlers, which ignore case. The fixed actions pass a literal tab id to
 * JumpUtil.goToRecommendTab, active takes its tab id from the parameters, and the hot-tag action
 * forwards decoded tag fields to goToHotTagSecondPage.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

public class RecommendHandler extends BaseQurlHandler {

	public RecommendHandler(Activity activity, String server, String action) {
		super(activity, server, action);
	}

	private static String recommendAction = "recommend";
	private static String boyAction = "boy";
	private static String girlAction = "girl";
	private static String publishAction = "publish";
	private static String comicAction = "comic";
	private static String audioAction = "audio";
	private static String monthlyAction = "monthly";
	private static String activeAction = "active";
	private static String rookieAction = "rookie";
	private static String indexAction = "index";//索引页面

	@Override
	public void addKeywords(List<String> lst) {
		lst.add(recommendAction);
		lst.add(boyAction);
		lst.add(girlAction);
		lst.add(publishAction);
		lst.add(comicAction);
		lst.add(audioAction);
		lst.add(monthlyAction);
		lst.add(activeAction);
		// comic, audio, monthly and rookie are registered here but have no branch in handle, which
		// returns false for them.
		lst.add(rookieAction);
		//增加热榜二级页面
		lst.add(hotTagSecondPageAction);

	}

	private final String hotTagSecondPageAction = "recommend_hotTag_secondPage";
	@Override
	public boolean handle() throws Exception {
		String itemActionName = getActionName();
		if (recommendAction.equals(itemActionName)) {
			JumpUtil.goToRecommendTab(getActivity(), null, false, "100001", 0);
			return true;
		} else if (boyAction.equals(itemActionName)) {
			JumpUtil.goToRecommendTab(getActivity(), null, false, "100002", 0);
			return true;
		} else if (girlAction.equals(itemActionName)) {
			JumpUtil.goToRecommendTab(getActivity(), null, false, "100003", 0);
			return true;
		} else if (publishAction.equals(itemActionName)) {
			JumpUtil.goToRecommendTab(getActivity(), null, false, "100004", 0);
			return true;
		} else if (activeAction.equals(itemActionName)) {
			String tabId = getParams() != null ? getParams().get("tabId") : null;
			// The tab id must be non-empty and all digits; for example, tabId=12a skips the jump,
			// yet true is returned either way.
			if ((!TextUtils.isEmpty(tabId)) && TextUtils.isDigitsOnly(tabId)) {
				JumpUtil.goToRecommendTab(getActivity(), null, false, tabId, 0);
				return true;
			}
			return true;
		}else if(hotTagSecondPageAction.equals(itemActionName)){
			if(getParams() != null){
				// Both values are decoded with Uri.decode before use; only tagId must be
				// non-empty, and tagName is passed on even if empty.
				String tagId = Uri.decode(getParams().get("tagId"));
				String tagName = Uri.decode(getParams().get("tagName"));
				if (!TextUtils.isEmpty(tagId)) {
					JumpUtil.goToHotTagSecondPage(getActivity(),tagId,tagName,getJumpParameter());
					return true;
				}
			}
			// Returning true here means the action is claimed even when parameters are missing or
			// tagId is empty.
			return true;
		}
		return false;
	}

}
