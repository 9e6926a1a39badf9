/*
 * Base list fragment for a feed sub-tab that ties list refreshes, card exposure and
 * container-title updates to the tab's visibility. Resume and pause call visibleStatChanged, which
 * marks the FeedSubtabPage visible or hidden, exposes the on-screen cards and triggers a refresh.
 * onUpdate then uses the page's expiry time to decide whether to reload from the network or only
 * redraw the cached cards. The container supplies a FeedTabObserver and a top offset; they are
 * used to report scroll position and to pad the layout under an immersive top bar.
 */
package com.qq.reader.module.feed.subtab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabObserver;

public abstract class NativeFragmentOfFeedCommon extends NativeCommonSwipeRefreshListFragment implements FeedTabHost {

    /**
     * Set by setCreateObserver; while it is null, title and scroll callbacks to the container are
     * skipped.
     */
    protected FeedTabObserver fragCreateObserver;

    protected int                        topPadding           = 0;
    /**
     * Cleared by visibleStatChanged and set back to true at the end of each onUpdate. While it is
     * false, the non-expired branch of onUpdate skips redrawing the cards.
     */
    private   boolean                    isNeedExchange       = true;
    /**
     * Makes the next onUpdate treat the data as expired; onUpdate clears it once used.
     */
    protected boolean                    isForceRequestNetwork= false;
    protected boolean                    isVisibleToUser      = false;
    /**
     * Stays false until one second after onCreateView, set by the delayed message, so no cards are
     * exposed during that first second.
     */
    private   boolean                    isNeedExposure       = false;
    /**
     * Bound to the main looper, so the flag is written on the UI thread; any message it handles
     * sets the flag.
     */
    private   Handler                    changeIsNeedExposureHandler    = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isNeedExposure = true;
        }
    };

    @Override
    protected void initListViews(View rootView) {
        super.initListViews(rootView);
        // Pull-up loading of more items is turned off, so the list refreshes only by pull-down.
        mXListView.setPullLoadEnable(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_feed_common;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the first child's top to the container when the list has rows; otherwise it
        // reports 0 with the last argument set to true.
        if (fragCreateObserver != null) {
            if (mXListView != null && mXListView.getChildCount() > 0 && mXListView.getChildAt(0) != null) {
                fragCreateObserver.changeContainerTitle(this, mXListView.getChildAt(0).getTop(), false);
            } else {
                fragCreateObserver.changeContainerTitle(this, 0, true);
            }
        }

        // 吧顶部沉浸式的高度加上去
        if (topPadding > 0) {
            // topPadding must be set through configTopBarOffset before this runs. In immersive
            // mode only the loading view is padded, and the swipe spinner is moved to run from
            // topPadding to 64 dp below it, posted 200 ms later. Otherwise the whole root view is
            // pushed down.
            if (needImmersive()) {
                if (mLoadingProgress != null) {
                    mLoadingProgress.setPadding(0, topPadding, 0, 0);
                }

                if (mPullDownView != null) {
                    mPullDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullDownView.setProgressViewOffset(false, topPadding, topPadding + DisplayUtils.dip2px(64f));
                        }
                    }, 200l);
                }
            } else {
                View rootview = ViewHolderUtils.findCachedView(getView(), R.id.rl_root);
                if (rootview != null) {
                    rootview.setPadding(0, topPadding, 0, 0);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        isNeedExposure = false;
        // Each new view restarts the one-second wait before exposures count.
        changeIsNeedExposureHandler.sendEmptyMessageDelayed(0, 1000);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void visibleStatChanged(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        FeedSubtabPage mPage = null;
        if (mHoldPage != null) {
            try {
                // If the page is not a FeedSubtabPage, the cast throws ClassCastException, which
                // is caught. mPage then stays null, so neither exposure nor refresh follows.
                mPage = (FeedSubtabPage) mHoldPage;
                mPage.setVisible(isVisibleToUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 改变过每一个fragment的可见性，触发曝光
        if (isVisibleToUser && mPage != null) {
            // Card曝光
            if (mXListView != null && isNeedExposure) {
                // List positions include header rows, so they are shifted into cardList indexes.
                // For example, one header with rows 0..6 visible gives exposeCards(0, 5).
                int hearcount = mXListView.getHeaderViewsCount();
                mPage.exposeCards(Math.max(mXListView.getFirstVisiblePosition() - hearcount, 0), mXListView.getLastVisiblePosition() - hearcount);
            }
            // Passes the stored force flag, with no loading progress and no scrolling.
            isNeedExchange = false;
            refreshWithoutPulldown(false,isForceRequestNetwork, false);
        }
    }

    @Override
    public void onUpdate() {
        // The data counts as expired when the force flag is set or the current time is past the
        // expiry that parseData set on the page.
        boolean isExpired = isForceRequestNetwork || System.currentTimeMillis() > mHoldPage.getExpireTime();
        if (isExpired) { // 数据已过期的情况下才强刷
            // Cleared before the reload so that one forced request does not repeat.
            isForceRequestNetwork=false;
            super.onUpdate();
        } else { // 数据未过期的情况下，渲染数据
            if (mHoldPage != null && isNeedExchange) {
                mHoldPage.refreshCards();
                refresh();
            }
            super.onUpdateEnd();
        }

        // Reset on every update, so a false value set in visibleStatChanged affects only one
        // onUpdate.
        isNeedExchange = true;

    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Forwards each scroll event, together with this fragment, to the listener the
                // observer returns for it. Nothing happens if the observer or the listener is
                // null.
                if (fragCreateObserver != null) {
                    AbsTabContainerFragment.ListScrollListener listener = fragCreateObserver.getScrollListener(
                            NativeFragmentOfFeedCommon.this);
                    if (listener != null) {
                        listener.onListScrolled(view, firstVisibleItem, visibleItemCount,
                                totalItemCount, NativeFragmentOfFeedCommon.this);
                    }
                }
            }
        };
    }

    @Override
    public int getCurrentScrollY() {
        // The first child's top is returned only while the list is at its first position; in every
        // other case Integer.MAX_VALUE is returned.
        if (mXListView != null && mXListView.getFirstVisiblePosition() == 0
                && mXListView.getChildCount() > 0 && mXListView.getChildAt(0) != null) {
            return mXListView.getChildAt(0).getTop();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void configTopBarOffset(int offset) {
        // Only stored here; it is applied in onViewCreated, so a call made after the view exists
        // does not re-pad it.
        this.topPadding = offset;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onGeneChanged() {

    }

    /**
     * Shows the loading progress, leaves the network request unforced so the expiry check still
     * applies, and scrolls to the top.
     */
    @Override
    public void onFeedTabClick(String tabKey) {
        // 点击Tab后，滚动到顶部，并刷新Tab
        refreshWithoutPulldown(true,false,true);
    }

    @Override
    public void setCreateObserver(FeedTabObserver observer) {
        this.fragCreateObserver = observer;
    }

    @Override
    public void onUserProfileBack(String args) {

    }

    public void refreshWithoutPulldown(boolean isShowLoadingProgress,boolean isForceRequestNetwork,boolean isScrollToTop) {
        // The force flag is stored even when the tab is hidden, so the next onUpdate still sees
        // it.
        this.isForceRequestNetwork = isForceRequestNetwork;
        if (isVisibleToUser) {
            refreshWithoutPulldown(isShowLoadingProgress);
            if (isScrollToTop) {
                if (mXListView != null) {
                    // setSelection jumps straight to the first row, and smoothScrollToPosition(0)
                    // is then requested as well.
                    mXListView.setSelection(0);
                    mXListView.smoothScrollToPosition(0);
                }
            }
        }
    }


    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Pause reports the tab as hidden, so setVisible(false) is called and no exposure or
        // refresh runs.
        visibleStatChanged(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Resume reports the tab as visible: stats are reported, on-screen cards are exposed once
        // isNeedExposure is set, and a refresh starts.
        visibleStatChanged(true);
    }
}
