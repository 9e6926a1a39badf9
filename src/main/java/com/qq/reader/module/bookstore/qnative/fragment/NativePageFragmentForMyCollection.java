/*
 * Shows a collection list (book lists or topics, picked by the entry bundle's action tag) with
 * pull-to-load-more turned on. Pages are loaded through NativePageLoader, and results come back
 * through mHandler. Later pages reuse one copy of the entry bundle and use the held page's version
 * as the next index. doFunction lets outside callers remove one card by its id, and the list is
 * redrawn on the UI thread.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

public class NativePageFragmentForMyCollection extends
		NativePageFragmentforOther implements EventListener {

	@Override
	protected Boolean configCanPullLoadMore() {
		return true;
	}

	@Override
	public void doFunction(final Bundle bundle) {
		// The card list and adapter are only touched on the UI thread; with no activity attached
		// the removal is silently dropped.
		if (getFromActivity() != null)
			getFromActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removes the card whose id is passed in "key_data"
					String targetId = bundle.getString("key_data");
					if (!TextUtils.isEmpty(targetId)) {
						List<BaseCard> allCardList = mHoldPage
								.getCards();
						// Only the first card with a matching id is removed, and the return right
						// after it means the index shift from remove never affects the loop.
						for (int i = 0; i < allCardList.size(); i++) {
							if (targetId.equals(allCardList.get(i).getCardId())) {
								allCardList.remove(i);
								mAdapter.setPage(mHoldPage);
								mAdapter.needReset();
								mAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
			});
	}

	@Override
	protected void tryObtainDataWithNet(boolean isPullDown, boolean isPageInit) {
		boolean isDataOver = NativePageLoader.getInstance().loadPage(
				getApplicationContext(), mHoldPage, mHandler, false);
		// The else binds to the inner if, so a page-init call leaves the page state untouched
		// whatever loadPage returns.
		if (isPageInit == false)
			if (isDataOver) {
				notifyData();
				showSuccessPage();
			} else {
				showLoadingPage();
			}
	}

	@Override
	public void loadNextPage() {
		// Setting status 1 below makes repeated scroll-triggered calls return here until the
		// status goes back to 0.
		if (mCurPageStatus == 0) {
			if (!mHoldPage.isLastPage()) {
				// The bundle is copied from enterBundle once and reused, so keys written for one
				// page stay in it for the next.
				if (mNextBundle == null) {
					mNextBundle = new Bundle(enterBundle);
				}
				long nextIndex = mHoldPage.getVersion();
				// A version of 0 writes no index, leaving whatever index an earlier call stored;
				// for example, version 20 stores KEY_PAGEINDEX 20 with the "nextpage" signal.
				if (nextIndex != 0) {
					mNextBundle.putLong("KEY_PAGEINDEX",
							nextIndex);
					mNextBundle
							.putString(
									"URL_BUILD_PERE_SIGNAL",
									"nextpage");
				}
				mNextPage = NativePageFactory.getInstance().createPage(
						mNextBundle, this);
				mCurPageStatus = 1;
				mNextPage.setLoadType(1001);
				NativePageLoader.getInstance().loadPage(getApplicationContext(),
						mNextPage, mHandler, false);
			} else if (mXListView != null) {
				mXListView.setFooterNoMore();
			}
		}
	}

	@Override
	protected void init(View root) {
		// super.init must run first because it provides emptyView and rl_parentLayout used below.
		super.init(root);
		emptyView.setIconResource(R.drawable.empty02);
		if (enterBundle != null) {
			String actionTag = enterBundle.getString("KEY_ACTIONTAG");
			// A book-list tag adds a button that opens the book-list square through URLCenter; a
			// failing URL call is only printed, and the click is still reported to StatProxy.
			if ("myCollection_bookList".equals(actionTag)) {
				emptyView.setEmptyType(4).setButtonText("去书单广场逛逛")
						.setTitleText("暂无收藏的书单").setContentText(null);
                emptyView.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            URLCenter.excuteURL(getFromActivity(), "uniteqqgreader://nativepage/booklist/booklistSquare?tabIndex=0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.onClick(v);
                    }
                });
			} else if ("myCollection_subject".equals(actionTag)) {
				// A topic tag shows a title without a button; any other tag keeps only the icon
				// set above.
				emptyView.setEmptyType(1).setTitleText("暂无收藏的专题")
						.setContentText(null);
			}
		}
		rl_parentLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
	}

}
