/*
 * Hot comments tab of an official club, backed by an OfficialClubHotCommentPage; it shares the
 * feed tab's layout and footer but handles edit events more narrowly.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;
import com.qq.reader.module.sns.officialclub.page.OfficialClubHotCommentPage;

import org.json.JSONObject;

public class NativeFragmentOfOfficialClubTabHot extends NativeFragmentOfOfficialClubBase {

	public NativeFragmentOfOfficialClubTabHot() {
		
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.nativebookstore_officialclub_feed_fragment;
	}

	@Override
	protected String getListViewCrashTag() {
		return null;
	}

	@Override
	protected void initListViews(View rootView) {
		super.initListViews(rootView);
		mXListView.setXListFooter(new FansclubFeedXListFooter(mXListView.getContext()));
	}	

	@Override
	public void notifyData() {
		super.notifyData();
	}
	
	/**
	 * Unlike the feed tab, only a successful edit whose pending entry is already on this page is
	 * swapped in at that position. A missing entry or a failed edit leaves the list unchanged and
	 * skips the refresh.
	 */
	@Override
	public void onEditTrigger(boolean successed, JSONObject jsonObject, String taskKey, int taskType) {
		if (!TextUtils.isEmpty(taskKey)) {
			if (mHoldPage != null) {
				boolean needRefresh = false;
				OfficialClubHotCommentPage officialClubCommentPage = (OfficialClubHotCommentPage) mHoldPage;
				if (successed && jsonObject != null) {
					int delPos = officialClubCommentPage.removeCommentBySignal(taskKey);
					
					if (delPos != -1) {
						JSONObject comment = jsonObject.optJSONObject("comment");
						officialClubCommentPage.insertComment(delPos, comment);
						needRefresh = true;
					}
				}
				if (needRefresh) {
					refresh();
				}
			}
		}
	}
	
}
