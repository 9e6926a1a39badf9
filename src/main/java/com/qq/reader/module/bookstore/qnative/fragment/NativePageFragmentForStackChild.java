/*
 * Child page of a left-tab stack. It tags its root view for statistics with the category taken
 * from the "key_data" bundle in its arguments. It skips a pull-down reload when the held page
 * already has valid data and the network is up. It forwards its loading indicator to a
 * NativePageFragmentForLeftTab parent.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.statistics.StatTags;

public class NativePageFragmentForStackChild extends NativePageFragmentforOther {

	@Override
	protected void bindStatPageId(View root) {
		try {
			// A missing or non-Bundle argument fails inside the try and is only logged as a
			// warning, leaving the view untagged.
			Bundle bundle = (Bundle) getHashArguments().get("key_data");
			if (bundle != null) {
				String category = bundle
						.getString("URL_BUILD_PERE_CATEGORY");
				if (!TextUtils.isEmpty(category)) {
					StatTags.setColumnTag(root, category);
				}
			}
		} catch (Exception e) {
			Logger.w(getClass().getSimpleName(), e.getMessage());
		}
	}

	@Override
	public void reRefresh() {
		// Only when all three checks pass is the spinner simply stopped; otherwise the parent
		// class reloads as usual.
		if (mHoldPage != null
				&& mHoldPage.hasValidData()
				&& NetworkUtil
						.isNetworkAvailable(getApplicationContext())) {
			if (mPullDownView != null) {
				mPullDownView.setRefreshing(false);
			}
		} else {
			super.reRefresh();
		}
	}

	@Override
	protected void hideLoadingPage() {
		super.hideLoadingPage();
		// The parent's loading view is hidden along with this one's.
		Fragment parent = getParentFragment();
		if (parent instanceof NativePageFragmentForLeftTab) {
			((NativePageFragmentForLeftTab) parent).hideLoading();
		}
	}

	@Override
	public void showLoadingPage() {
		// super is not called, so loading is shown only by the left-tab parent and only while this
		// page is visible to the user; otherwise nothing is shown.
		Fragment parent = getParentFragment();
		if (parent instanceof NativePageFragmentForLeftTab
				&& getUserVisibleHint()) {
			((NativePageFragmentForLeftTab) parent).showLoading();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
