/*
 * Base for fans-club tab fragments that share a sticky header with their host activity, which must
 * implement StickyHost. Only the tab whose page arguments carry local_tab_defaultshow loads at
 * launch. Other tabs load on first selection through message 500002 on the handler. A
 * "fansclub_need_header" flag in the request bundle asks for header data. A first page is passed
 * to the host's onDataReceived only when isCanRefreshHeader allows it. isPullLoad marks the span
 * from onFragmentUpdate to onUpdateEnd.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonXListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.fansclub.page.FansClubBasePage;
import com.qq.reader.view.sticky.ScrollableFragment;
import com.qq.reader.view.sticky.StickyHost;

/**
 * Tab fragment inside a sticky-header host. The hosting activity must implement StickyHost,
 * because it is cast to it without a check.
 */
public abstract class NativeFragmentOfFansClubBase extends NativeCommonXListFragment implements ScrollableFragment {
    /**
     * Read from the page arguments in onLaunchSuccess; a default tab loads at launch and may
     * always refresh the shared header.
     */
    protected boolean isDefaultShow = false;
    /**
     * Set once loadPage has run, so later selections of this tab do not queue another load.
     */
    protected  boolean isDataLoaded = false;
    /**
     * True from onFragmentUpdate until onUpdateEnd, so a pulled refresh on any tab may update the
     * header.
     */
    protected  boolean isPullLoad = false;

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
        // A hidden list reports that it cannot scroll in either direction, whatever its content.
        return mXListView.getVisibility() == View.VISIBLE && mXListView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int dir, long duration) {
    }

    @Override
    public void onFragmentUpdate() {
        // Set before the request goes out so that the result passes isCanRefreshHeader when it
        // arrives.
        isPullLoad = true;
        if(mHoldPage != null) {
            mHoldPage.setLoadType(1001);
            needHeaderData(mHoldPage.getArguments(), true);
            tryObtainDataWithNet(false, true);
        }
    }

    @Override
    public void onFragmentSelected() {
        if (!isDataLoaded) {
            // The load is deferred through the handler; handleMessageImp performs it.
            this.mHandler.sendEmptyMessage(500002);
        }
    }

    @Override
    protected void onLaunchSuccess() {
        initViewsDataEvent();

        // A missing key reads as false, so such a tab waits for onFragmentSelected.
        isDefaultShow = mHoldPage.getArguments().getBoolean("local_tab_defaultshow",false);
        if (isDefaultShow) {
            loadPage();
        }
    }


    @Override
    protected void loadPage() {
        // On a first load, only the default tab asks for header data; other tabs fetch list data
        // only.
        if (isDefaultShow) {
            needHeaderData(mHoldPage.getArguments(), true);
        }
        super.loadPage();
        // Set after the request is started, even if that request later fails.
        isDataLoaded = true;
    }


    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        isPullLoad = false;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 500002:
                // If the framework is not ready, the message is consumed without loading and
                // isDataLoaded stays false, so the next selection tries again.
                if(this.isFrameworkReady()) {
                    this.loadPage();
                }
                break;
            default:
            handled = super.handleMessageImp(msg);
                break;
        }
        return handled;
    }
    @Override
    protected void initNextPageBundle(Bundle bundle) {
        super.initNextPageBundle(bundle);
        // Load-more requests never ask for header data.
        needHeaderData(bundle,false);
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected boolean onHandleNewData(NativePage nataivePage, boolean isPreload) {
        // A load-more page is appended; only a first page replaces the content and may reach the
        // header.
        if (nataivePage.isLoadMorePage()) {
            mHoldPage.addMore(nataivePage);
        } else {
            mHoldPage.fillData(nataivePage);

            if (isCanRefreshHeader()) {
                StickyHost h = (StickyHost) getActivity();
                if (h != null) {
                    // The cast assumes the held page of every subclass is a FansClubBasePage.
                    h.onDataReceived(((FansClubBasePage) mHoldPage).bookInfo, isPreload);
                }
            }
        }
        return true;
    }

    protected boolean isCanRefreshHeader() {
        // For example, a non-default tab that loads on selection has both flags false, so its data
        // leaves the header alone; after a pull refresh isPullLoad is true and the header updates.
        return isPullLoad || isDefaultShow;
    }

    @Override
    public void refresh() {
        super.refresh();
        showSuccessPage();
    }

    @Override
    public void showFailedPage(NativePage nativePage) {
        super.showFailedPage(nativePage);

        FragmentActivity activity = getActivity();
        if(activity != null) {
            StickyHost h = (StickyHost) activity;
            // Tells the host that this tab's load failed.
            h.onLoadFailed();
        }
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    StickyHost h = (StickyHost) activity;
                    // Only scroll-state changes reach the host; onScroll does nothing.
                    h.onScrollStateChanged(view, scrollState);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Writes the flag into the given request bundle; a null bundle is ignored.
     */
    protected void needHeaderData(Bundle bundle, boolean needed) {
        if(bundle == null) {
            return;
        }
        bundle.putBoolean("fansclub_need_header" ,needed);
    }
}
