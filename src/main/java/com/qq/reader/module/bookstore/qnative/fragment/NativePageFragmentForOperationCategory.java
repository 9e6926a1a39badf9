/*
 * Category list that calls refreshCards on the held page before the card UI is built and on each
 * pull-down refresh. refresh redraws the list either by notifying the adapter or by attaching it
 * again.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.List;

public class NativePageFragmentForOperationCategory extends
		NativePageFragmentforOther {

	@Override
	protected void initConfigBookCardUI(View root,
			List<BaseCard> cardFromEvent) {
		if (mHoldPage != null) {
			mHoldPage.refreshCards();
		}
		super.initConfigBookCardUI(root, cardFromEvent);
	}

	@Override
	public void reRefresh() {
		// Nothing happens while mCurPageStatus is 1; if mHoldPage is null the spinner is not
		// stopped here.
		if (mCurPageStatus != 1)
			try {
				if (mHoldPage != null) {
					// The 500 ms delay lets the pull gesture show before the cards are rebuilt,
					// the adapter is notified and the spinner is cleared.
					mPullDownView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mHoldPage.refreshCards();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							mPullDownView.setRefreshing(false);
						}
					}, 500);
				}
			} catch (Exception e) {
				// Errors from scheduling are only logged, so the refresh ends without redrawing.
				Logger.d("LOGGER_NATIVE", e.toString());
			}
	}

	@Override
	public void refresh() {
		if (mCurPageStatus != 1 && mAdapter != null) {
			mAdapter.setPage(mHoldPage);
			// The adapter is set again when needReset returns true or the list has no adapter
			// yet.
			if (mAdapter.needReset() == false && mXListView.getAdapter() != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mXListView.setAdapter(mAdapter);
			}
		}
	}
}
