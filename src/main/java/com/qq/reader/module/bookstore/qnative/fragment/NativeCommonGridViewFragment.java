/*
 * Grid variant of the common page fragment: it binds a BookStoreListAdapter over the hold page to
 * a sticky-header grid and adds swipe-to-refresh. Pulling down runs onUpdate, and onUpdateEnd,
 * which runs after every load result, stops the refresh indicator. The grid is hidden while
 * loading or failed and shown on success.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;

public abstract class NativeCommonGridViewFragment extends NativeCommonFragment {
    protected BookStoreListAdapter mAdapter;
    protected SwipeRefreshLayout mPullDownView;
    protected StickyGridHeadersGridView mGridView = null;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        this.mPullDownView = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_down_list);
        this.mGridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.list_layout);
        // initGridView runs after both views are looked up, because it attaches the refresh
        // listener to mPullDownView.
        initGridView(rootView);
    }

    protected void initGridView(View rootView) {
        if (this.mPullDownView != null) {
            this.mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    NativeCommonGridViewFragment.this.onUpdate();
                }
            });
        }
    }

    @Override
    public void onUpdate() {
        if (this.mPullDownView != null && this.mHoldPage != null) {
            // Pull-to-refresh gives the page a max count of 1001, compared with 1000 for a retry
            // in reLoadData.
            this.mHoldPage.setMaxCount(1001);
        }
        super.onUpdate();
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        if (this.mPullDownView != null) {
            this.mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        // INVISIBLE keeps the grid's layout space while the loading or failed view is showing.
        this.mGridView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        this.mGridView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        this.mGridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (this.mAdapter != null) {
            // The adapter is reattached when it asks for a reset or when the grid has no adapter
            // yet; otherwise only a data change is signalled.
            if (!this.mAdapter.needReset() && this.mGridView.getAdapter() != null) {
                this.mAdapter.notifyDataSetChanged();
            } else {
                this.mGridView.setAdapter(this.mAdapter);
            }
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The adapter is created once and then rebound to the current hold page on each launch.
        if (this.mAdapter == null) {
            this.mAdapter = getGridviewAdapter();
        }
        this.mAdapter.setPage(this.mHoldPage);
        this.mGridView.setAdapter(this.mAdapter);
        this.mGridView.setAreHeadersSticky(false);
    }

    protected abstract BookStoreListAdapter getGridviewAdapter();
}
