/*
 * Base for the list tabs of an official club page whose host activity must implement StickyHost.
 * The default tab loads as soon as launch succeeds, while other tabs load lazily on first
 * selection through a handler message that waits for the framework. Three flags shared across
 * callbacks decide whether a request asks for header data and whether a response's book info is
 * forwarded to the host. Edit-trigger events reach the fragment only between view creation and
 * view destruction.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qq.reader.common.emotion.CommentPublisher.EditTriggerDispatcher;
import com.qq.reader.common.emotion.CommentPublisher.EditTriggerListener;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonXListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.officialclub.page.OfficialClubBasePage;
import com.qq.reader.view.sticky.ScrollableFragment;
import com.qq.reader.view.sticky.StickyHost;

public abstract class NativeFragmentOfOfficialClubBase extends NativeCommonXListFragment implements EditTriggerListener, ScrollableFragment {

	/**
	 * Set from the page arguments in onLaunchSuccess; it is true only for the tab shown first.
	 */
	protected boolean isDefaultShow;
	/**
	 * Becomes true after the first loadPage and stops onFragmentSelected from loading again.
	 */
	protected boolean isDataLoaded;
	/**
	 * True from a pull refresh until onUpdateEnd, so the refreshed data is passed on to the host.
	 */
	protected boolean isPullLoad;
	
	public NativeFragmentOfOfficialClubBase() {
		isDefaultShow = false;
		isDataLoaded = false;
		isPullLoad = false;
	}

	@Override
	protected AbsListView.OnScrollListener createCustomScrollListener() {
		return new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                FragmentActivity activity = NativeFragmentOfOfficialClubBase.this.getActivity();
                // The cast throws if the host activity does not implement StickyHost.
                if (activity != null) {
                    ((StickyHost) activity).onScrollStateChanged(absListView, scrollState);
                }
            }
        };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		EditTriggerDispatcher editTriggerDispatcher = EditTriggerDispatcher.getInstance();
		// Registered here and removed in onDestroyView, so edit events arrive only while the
		// fragment has a view.
		editTriggerDispatcher.addListener(this);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		EditTriggerDispatcher.getInstance().removeListener(this);
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void IOnResume() {
		super.IOnResume();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return mXListView.getVisibility() == View.VISIBLE ? mXListView.canScrollVertically(direction) : false;
	}

	@Override
	public void onFlingOver(int velocityX, long started) {

	}
	
	@Override
	public void onFragmentUpdate() {
		isPullLoad = true;
		// With no held page, the refresh only sets isPullLoad.
		if (mHoldPage != null) {
			mHoldPage.setMaxCount(1001);
			Bundle bundle = mHoldPage.getArguments();
			// A pull refresh reloads the first page, so it asks for header data again.
			needHeaderData(bundle, true);
			tryObtainDataWithNet(false, true);
		}
	}

	@Override
	public void onFragmentSelected() {
		if (!isDataLoaded) {
			// Loading is deferred to the handler, which loads only once the framework is ready.
			mHandler.sendEmptyMessage(500002);
		}
	}
	
	@Override
	protected void onLaunchSuccess() {
		initViewsDataEvent();
		Bundle bundle = mHoldPage.getArguments();
		isDefaultShow = bundle.getBoolean("local_tab_defaultshow", false);
		if (isDefaultShow) {
			loadPage();
		}
	}
	
	@Override
	protected void loadPage() {
		if (isDefaultShow) {
			// Only the default tab asks for header data on its first load.
			needHeaderData(mHoldPage.getArguments(), true);
		}
		super.loadPage();	
		isDataLoaded = true;
	}

	@Override
	public void onUpdateEnd() {
		super.onUpdateEnd();
		isPullLoad = false;
	}
	
	@Override
	protected boolean handleMessageImp(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case 500002:
			if (isFrameworkReady()) {
				loadPage();
			}
			break;
		default:
			result = super.handleMessageImp(msg);
			break;
		}

		return result;
	}

	@Override
	protected void initNextPageBundle(Bundle bundle) {
		super.initNextPageBundle(bundle);
		// Pages after the first never request header data.
		needHeaderData(bundle, false);
	}
	
	protected void needHeaderData(Bundle bundle, boolean needHeaderData) {
		if (bundle != null) {
			bundle.putBoolean("fansclub_need_header", needHeaderData);
		}
	}
	
	@Override
	protected boolean interceptHandleNewData() {
		return true;
	}
	
	@Override
	protected boolean onHandleNewData(NativePage tmpHoldPage, boolean isCache) {
		// Load-more pages are appended. A first page replaces the held data, and on a pull refresh
		// or for the default tab its book info goes to the host along with whether it came from
		// cache.
		if (tmpHoldPage.isLoadMorePage()) {
			mHoldPage.addMore(tmpHoldPage);
		} else {
			mHoldPage.fillData(tmpHoldPage);
			if (isPullLoad || isDefaultShow) {
				StickyHost activity = (StickyHost) getActivity();
				if (activity != null) {
					activity.onDataReceived(((OfficialClubBasePage) mHoldPage).bookInfo, isCache);
				}
			}
		}
		return true;
	}

	@Override
	public void refresh() {
		super.refresh();
		showSuccessPage();
	}

	@Override
	public void showFailedPage(NativePage page) {
		super.showFailedPage(page);
		FragmentActivity activity = getActivity();
        // Lets the host react to the failure; a host activity that is not a StickyHost throws
        // here.
        if (activity != null) {
            ((StickyHost) activity).onLoadFailed();
        }
	}

}
