/*
 * A ListView that watches its own scrolling and calls the OnLoadListener once when the last row
 * comes into view while paging is on and the footer is in its loading state. mLoading then blocks
 * further calls until the owner reports back through setFooterLoading, setFooterNoMore,
 * setFooterFailed or hideFooter. The footer is added when the adapter is set and can be swapped or
 * removed later. Outside scroll listeners are stored and called from here, because this view
 * installs itself as the real scroll listener.
 */
package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that asks for more when it is scrolled to its end: its footer shows loading while the
 * listener loads, the end of the list, or a failure that a tap tries again.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private XListViewFooter mFooterView;
    private OnLoadListener mListener;
    private OnScrollListener mScrollListener;
    private boolean mPullLoadEnable = true;
    private boolean mPullRefreshEnable = true;
    private boolean mShowFooter = true;
    /**
     * Records whether mFooterView is currently among the list's footers, so it is never added
     * twice or removed when absent.
     */
    private boolean mFooterAdded = false;
    /**
     * True from startLoadMore until one of the footer setters runs; while it is true no new load
     * is requested.
     */
    private boolean mLoading = false;
    private String mCrashTag;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /** a tap on a failed footer loads again */
    private final OnClickListener mFooterClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFooterView.getState() == XListViewFooter.STATE_ERROR) {
                startLoadMore();
            }
        }
    };

    private void init(Context context) {
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(mFooterClick);
        // the footer shows once paging is on or its owner sets a state
        mFooterView.setState(XListViewFooter.STATE_HIDE);
        // super is called because this class's own setOnScrollListener only stores the listener
        // and would not install this view.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before super.setAdapter so that ListView wraps the adapter with the
        // footer already in place.
        if (mShowFooter && !mFooterAdded) {
            addFooterView(mFooterView);
            mFooterAdded = true;
        }
        super.setAdapter(adapter);
    }

    public void setXListFooter(XListViewFooter footer) {
        if (mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
        footer.setOnClickListener(mFooterClick);
        // The new footer takes over the old one's state and tap handling, so swapping footers
        // during a load keeps showing loading.
        footer.setState(mFooterView.getState());
        mFooterView = footer;
        // Without an adapter the new footer waits for setAdapter to add it.
        if (mShowFooter && getAdapter() != null) {
            addFooterView(mFooterView);
            mFooterAdded = true;
        }
    }

    public XListViewFooter getXListFooter() {
        return mFooterView;
    }

    public void setShowFooter(boolean show) {
        mShowFooter = show;
        // Turning the footer off removes it at once; turning it on again only takes effect at the
        // next setAdapter.
        if (!show && mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Enabling paging puts the footer into the loading state, which is also what arms the
        // end-of-list check in onScroll; disabling it hides the footer.
        mFooterView.setState(enable ? XListViewFooter.STATE_LOADING : XListViewFooter.STATE_HIDE);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setXListViewListener(OnLoadListener listener) {
        mListener = listener;
    }

    public OnLoadListener getXListViewListener() {
        return mListener;
    }

    public void setCrashTag(String tag) {
        mCrashTag = tag;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener is kept and called from this view's own callbacks instead of
        // replacing them.
        mScrollListener = l;
    }

    private void startLoadMore() {
        // Stops repeated onScroll calls from starting a second load, and stops loading when there
        // is no listener.
        if (mLoading || mListener == null) {
            return;
        }
        mLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        mListener.onLoad();
    }

    public void setFooterLoading() {
        // Each footer setter clears mLoading, so the next time the end is reached another load may
        // start.
        mLoading = false;
        mFooterView.setVisibility(VISIBLE);
        mFooterView.setState(XListViewFooter.STATE_LOADING);
    }

    /**
     * The drawable that the footer's spinner turns while the next page loads.
     */
    public void setFooterProgressBarLoadingDrawable(int resId) {
        // The instanceof test is also false for null, so the cast only runs on a real ProgressBar.
        if (mFooterView != null && mFooterView.mProgressBar instanceof ProgressBar) {
            ((ProgressBar) mFooterView.mProgressBar).setIndeterminateDrawable(getResources().getDrawable(resId));
        }
    }

    public void setFooterNoMore() {
        mLoading = false;
        mFooterView.setVisibility(VISIBLE);
        mFooterView.setState(XListViewFooter.STATE_NODATA);
    }

    public void setFooterFailed() {
        mLoading = false;
        mFooterView.setVisibility(VISIBLE);
        mFooterView.setState(XListViewFooter.STATE_ERROR);
    }

    public void hideFooter() {
        mLoading = false;
        // Unlike the other setters, this one leaves the view's visibility alone and only sets the
        // hidden state.
        mFooterView.setState(XListViewFooter.STATE_HIDE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Reaching the last row while the footer shows loading asks the listener for the next page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // totalItemCount includes header and footer rows, so the first test needs at least one
        // real item. Example: 1 header, the footer and 20 items give 22; with row 15 first and 7
        // rows visible, 15+7 >= 22 starts a load. The state test stops loads while the footer is
        // in any other state.
        if (mPullLoadEnable && mFooterAdded && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && mFooterView.getState() == XListViewFooter.STATE_LOADING) {
            startLoadMore();
        }
    }
}
