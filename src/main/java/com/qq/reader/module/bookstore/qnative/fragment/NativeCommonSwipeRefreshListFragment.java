/*
 * Base fragment for native book-store pages that show a page's data in an XListView inside a
 * SwipeRefreshLayout. initViews finds both views and wires the pull-down, load-more and scroll
 * listeners. initViewsDataEvent then binds a reused BookStoreListAdapter to the held page, so it
 * must run after initViews. A pull-down or refreshWithoutPulldown calls onUpdate, which asks the
 * held page to load, and onUpdateEnd stops the spinner. When data arrives, notifyData refreshes or
 * rebinds the adapter and the footer shows the last-page, loading or failed state.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.CompositeScrollListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.view.pullupdownlist.XListView;

public abstract class NativeCommonSwipeRefreshListFragment extends NativeCommonFragment {
	protected SwipeRefreshLayout mPullDownView;
	protected XListView mXListView = null;
	/**
	 * Created on the first initViewsDataEvent and kept across later calls, so the list and
	 * notifyData always work on the same instance.
	 */
	protected BookStoreListAdapter mAdapter;

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mPullDownView = (SwipeRefreshLayout) view.findViewById(R.id.pull_down_list);
		mXListView = (XListView) view.findViewById(R.id.list_layout);
		initListViews(view);
	}

	@Override
	protected void initViewsDataEvent() {
		super.initViewsDataEvent();
		// An existing adapter is reused; without an attached activity the application context is
		// used so the adapter can still be built.
		if (mAdapter == null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				mAdapter = new BookStoreListAdapter(activity);
			} else {
				mAdapter = new BookStoreListAdapter(ReaderApplication.getApplicationImp());
			}
		}
		mAdapter.setPage(mHoldPage);
		mXListView.setShowFooter(showFooter());
		mXListView.setAdapter(mAdapter);
		// Pages that cannot refresh keep their list but lose the swipe gesture entirely.
		if (!mHoldPage.isRefreshable()) {
			mPullDownView.setEnabled(false);
		}
	}

	protected void initListViews(View view) {
		mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onUpdate();
			}
		});
		mXListView.setCrashTag(getListViewCrashTag());
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(new XListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more is handed to the fragment's handler as a message instead of loading
				// here, so it runs on the handler's thread in turn with its other messages.
				mHandler.sendEmptyMessage(500005);
			}
		});
		setXlistViewOnScrollListener();
	}

	/**
	 * The list's scroll listener: pausing the image loads while it flings, then the page's own.
	 */
	protected void setXlistViewOnScrollListener() {
		// composite the pauseonscroll listener with the customscroll listener
		CompositeScrollListener compositeListener = new CompositeScrollListener(createPauseScrollListener(),
				createCustomScrollListener());
		mXListView.setOnScrollListener(compositeListener);
	}

	@Override
	public void onUpdate() {
		// The page loads only once the views exist and a page is held; super.onUpdate runs either
		// way.
		if (mPullDownView != null && mHoldPage != null) {
			mHoldPage.loadPage(1001);
		}
		super.onUpdate();
	}

	@Override
	public void onUpdateEnd() {
		super.onUpdateEnd();
		if (mPullDownView != null) {
			// Ends the spinner started by a pull or by refreshWithoutPulldown.
			mPullDownView.setRefreshing(false);
		}
	}

	@Override
	protected void showBasicLoadingView() {
		super.showBasicLoadingView();
		if (mXListView != null) {
			// INVISIBLE rather than GONE keeps the list's layout space while the loading or failed
			// view is shown.
			mXListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void showBasicFailedView() {
		super.showBasicFailedView();
		if (mXListView != null) {
			mXListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void showBasicSuccessView() {
		super.showBasicSuccessView();
		if (mXListView != null) {
			mXListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyData() {
		super.notifyData();
		if (mAdapter != null) {
			// setAdapter rebinds the list and is used when the adapter asks for a reset or was
			// never attached; otherwise a change notice only redraws the rows.
			if (!mAdapter.needReset() && mXListView.getAdapter() != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mXListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void showSuccessPage() {
		super.showSuccessPage();
		notifyXListFooterSuccess();
	}

	@Override
	public void showFailedPage(NativePage failedPage) {
		// With no items the whole failed page is shown; if items are already on screen they stay,
		// and only the footer reports the failure.
		if (mAdapter != null && mAdapter.getCount() == 0) {
			super.showFailedPage(failedPage);
		} else {
			notifyXListFooterFailed(failedPage);
		}
	}

	protected void notifyXListFooterSuccess() {
		if (showFooter()) {
			// The last page takes priority, so a page that is both last and loading more shows
			// no-more.
			if (mHoldPage.isLastPage()) {
				mXListView.setFooterNoMore();
			} else if (mHoldPage.isLoadingMore()) {
				mXListView.setFooterLoading();
			} else {
				mXListView.hideFooter();
			}
		}
	}

	protected void notifyXListFooterFailed(NativePage failedPage) {
		if (showFooter()) {
			// A null page or one without an error leaves the footer as it is.
			if (failedPage != null && failedPage.hasError()) {
				mXListView.setFooterFailed();
			}
		}
	}

	@Deprecated
	protected String getListViewCrashTag() {
		return "";
	}

	public void refreshWithoutPulldown(boolean animation) {
		// Ignored while a refresh is already running, so repeated calls don't stack loads, and
		// nothing is posted once the fragment is detached.
		if (!mPullDownView.isRefreshing()) {
			if (animation) {
				mPullDownView.setRefreshing(true);
			}
			// With animation the spinner shows for 1500 ms before onUpdate runs; without it the
			// delay is 0, but onUpdate is still posted rather than called directly.
			long delay = animation ? 1500 : 0;
			if (!isDetached()) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onUpdate();
					}
				}, delay);
			}
		}
	}

	protected boolean showFooter() {
		return true;
	}
	
	private PauseOnScrollListener createPauseScrollListener() {
        return new PauseOnScrollListener(ImageLoader.getInstance(this)
                .getLoader(), true, true);
    }
    
	/**
	 * Hook for subclasses; its result is paired with the pause listener in the composite scroll
	 * listener.
	 */
	protected AbsListView.OnScrollListener createCustomScrollListener() {
		return null;
	}
}
