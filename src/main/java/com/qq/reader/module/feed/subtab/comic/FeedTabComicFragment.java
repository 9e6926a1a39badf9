/*
 * Shows a comic feed list under a top bar, with an advert banner header whose images also set the
 * pull-down refresh background. Data flows notifyData → addAdvHeader → loadAdv on TaskScheduler →
 * message 300020 on mHandler → handleMessageImp, which hands the adverts to the header and to
 * mPullDownView. The header is shown or hidden by setUserVisibleHint, fragment pause and resume,
 * swipe start and end, and the custom scroll listener. The host must call configTopBarOffset
 * before initViews and initListViews, which read topOffset, and setCreateObserver before
 * onViewCreated, which uses the observer without a null check.
 */
package com.qq.reader.module.feed.subtab.comic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.listener.CompositeScrollListener;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.comic.page.ComicFeedPage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabObserver;
import com.qq.reader.module.feed.head.FeedBanner;
import com.qq.reader.module.feed.head.FeedHeaderView;

import java.util.List;

/**
 * 本类用于实现首页漫画tab的内容
 */
public class FeedTabComicFragment extends NativeCommonSwipeRefreshListFragment implements
        SwipeRefreshLayout.OnSwipeListener, FeedTabHost, FeedBanner.OnBannerSelectedListener {
    /**
     * Set by setCreateObserver; gets scroll callbacks and title changes, and every use except the
     * one in onViewCreated checks it for null first.
     */
    private FeedTabObserver mAbsTabFragmentParent;

    /**
     * 本tab是否对用户可见
     */
    private boolean isVisibleToUser;

    /**
     * Last scroll state reported by the list; onFeedTabClick acts only when it equals
     * SCROLL_STATE_IDLE.
     */
    int state;

    /**
     * Stored by configTopBarOffset and read at view setup, so later changes do not re-lay out
     * views already configured.
     */
    private int topOffset;

    /**
     * Cleared in onViewCreated and set one second later by mChangeExposeHandler; until then
     * onFragmentResume skips exposure().
     */
    private boolean mIsNeedExpose = false;// 需要曝光

    /**
     * Any message on this main-looper handler sets the flag; onDestroy removes pending messages so
     * none fire after destruction.
     */
    private Handler mChangeExposeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsNeedExpose = true;
        }
    };

    private FeedHeaderView mFeedHead;

    /**
     * For offset 100 the banner gets top padding 100 and the refresh view a bottom margin of -100,
     * pulling it back up under the bar.
     */
    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        mFeedHead = new FeedHeaderView(getActivity());
        mFeedHead.setTopOffset(topOffset);
        mFeedHead.setBannerSelectListener(this);
        mPullDownView.setBannerHeight(getResources().getDimensionPixelOffset(R.dimen.common_banner_height));
        mPullDownView.setmBannerPaddingTop(topOffset);
        mPullDownView.setmRefeshViewMarginBottom(-topOffset);
        mPullDownView.setOnSwipeListener(this);
        mPullDownView.setRefreshAnimationStyle(1);
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);

        // The list starts hidden, with loading more at the bottom enabled.
        mXListView.setVisibility(View.GONE);
        mXListView.setPullLoadEnable(true);
        // needImmersive always returns true here, so the loading spinner is always pushed below
        // the bar; requestLayout runs only when the margin actually changes.
        if (needImmersive()) {
            ViewGroup.LayoutParams layoutParams = mLoadingProgress.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                if (((ViewGroup.MarginLayoutParams) layoutParams).topMargin != topOffset) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topOffset;
                    mLoadingProgress.requestLayout();
                }
            }
            // After 200 ms the refresh indicator range becomes topOffset to topOffset + 64dp; e.g.
            // offset 100 on a density-2 screen gives 100 to 228.
            mPullDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullDownView
                        .setProgressViewOffset(false, topOffset, (topOffset + DisplayUtils.dpToPx(64.0F)));
                }
            }, 200);
        }
        // Both listeners receive every scroll event: the first is built around the image loader,
        // the second records the state and forwards scrolls.
        mXListView.setOnScrollListener(new CompositeScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(this).getLoader(), true, true),
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        state = scrollState;
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // Forwards only when the list has items and the observer supplies a
                        // listener for this tab.
                        if (mAdapter != null && mAdapter.getCount() > 0
                                && mAbsTabFragmentParent != null
                                && mAbsTabFragmentParent.getScrollListener(FeedTabComicFragment.this) != null) {
                            mAbsTabFragmentParent.getScrollListener(FeedTabComicFragment.this)
                                .onListScrolled(absListView, firstVisibleItem, visibleItemCount, totalItemCount,
                                        FeedTabComicFragment.this);
                        }
                        // Runs on every scroll, even with no observer, so the pull-down view
                        // always knows how far the first row has moved.
                        mPullDownView.setListScrollDist(getListScrollDist());
                    }
                }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes twice the offset as the title-change value, as showLoadingPage and showFailedPage
        // also do.
        mAbsTabFragmentParent.changeContainerTitle(this, topOffset * 2, true);
        mChangeExposeHandler.sendEmptyMessageDelayed(0, 1000);
        mIsNeedExpose = false;
        // The coupon report is made only for a logged-in user.
        if (LoginManager.isLoggedIn()) {
            ComicCouponUtil.reportCouponTask(2);
        }
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePageFeedComicTab";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_feed_common;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    /**
     * Rebuilds the banner header on each data notification and starts a fresh advert fetch;
     * returns early once detached from an activity.
     */
    private void addAdvHeader() {
        if (getActivity() == null) {
            return;
        }
        if (mFeedHead == null) {
            mFeedHead = new FeedHeaderView(getActivity());
        }
        else if (mXListView.getHeaderViewsCount() > 0) {
            mXListView.removeHeaderView(mFeedHead.getView());
        }
        mXListView.addHeaderView(mFeedHead.getView());
        loadAdvInBackground();
    }

    /**
     * One shared task instance: it reads the advert list for getAdvPosition on the scheduler's
     * thread and hands it to mHandler as message 300020, so views are touched only in
     * handleMessageImp.
     */
    private ReaderIOTask loadAdv = new ReaderIOTask() {
        @Override
        public void run() {
            List<AdvItem> list = AdvManager.getInstance(getApplicationContext())
                .getAdvList(getAdvPosition());
            Message message = mHandler.obtainMessage(300020);
            message.obj = list;
            message.sendToTarget();
        }
    };

    private void loadAdvInBackground() {
        TaskScheduler.getInstance().schedule(loadAdv);
    }

    /**
     * Drops pending expose messages and cancels a queued advert fetch so neither reaches a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChangeExposeHandler != null) {
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
        TaskScheduler.getInstance().cancel(loadAdv);
    }

    /**
     * Both loadAdv and message 8012 look adverts up with this value; subclasses can override it.
     */
    protected String getAdvPosition() {
        return "103486";
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Reads the advert list on the handling thread and, unlike 300020, also calls
            // refreshBanner.
            case 8012:
                if (mFeedHead != null) {
                    List<AdvItem> list = AdvManager.getInstance(getApplicationContext())
                            .getAdvList(getAdvPosition());
                    mFeedHead.setAdvItems(list);
                    mFeedHead.refreshBanner();
                    // An image background is used only when the first item exists and has a
                    // non-empty image URL; an empty or null list falls back to a plain colour.
                    if (list != null && list.size() > 0 && list.get(0) != null
                            && !TextUtils.isEmpty(list.get(0).getImageUrl())) {
                        mPullDownView.setAdvList(list);
                        mPullDownView.setBackground(list.get(0).getImageUrl(), 1, true);
                    } else {
                        mPullDownView.setBackground(getApplicationContext().getResources().getColor(R.color.text_color_c301));
                    }
                }
                return true;
            // Payload comes from loadAdv; a null obj leaves header and background untouched, and
            // any exception, such as a bad cast, is printed instead of thrown.
            case 300020:
                try {
                    if (mFeedHead != null && msg.obj != null) {
                        List<AdvItem> list = (List<AdvItem>) msg.obj;
                        mFeedHead.setAdvItems(list);
                        if (list != null && list.size() > 0 && list.get(0) != null
                                && !TextUtils.isEmpty(list.get(0).getImageUrl())) {
                            mPullDownView.setAdvList(list);
                            mPullDownView.setBackground(list.get(0).getImageUrl(), 1, true);
                        } else {
                            mPullDownView.setBackground(getApplicationContext().getResources().getColor(R.color.text_color_c301));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mFeedHead != null) {
                    // The header is shown while it is at the top and this tab is visible, and
                    // hidden once it scrolls away.
                    if (firstVisibleItem <= 0 && getUserVisibleHint()) {
                        mFeedHead.show();
                    } else {
                        mFeedHead.hide();
                    }
                }
            }
        };
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    /**
     * Same estimate as getScrollY, including Integer.MAX_VALUE for an empty list.
     */
    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public void configTopBarOffset(int offset) {
        topOffset = offset;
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
     * The tab type is ignored; a tap while the list is scrolling or flinging does nothing,
     * otherwise it reloads and jumps, then smooth-scrolls, to the top.
     */
    @Override
    public void onFeedTabClick(String type) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mXListView != null) {
            refreshWithoutPulldown(true);
            if (mXListView != null) {
                mXListView.setSelection(0);
                mXListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void setCreateObserver(FeedTabObserver fragment) {
        mAbsTabFragmentParent = fragment;
    }

    /**
     * Estimates scroll offset assuming every row is as tall as the first visible one; e.g. first
     * position 3, row height 200, top -50, list height 1000 gives 1000 + 600 + 50 = 1650.
     */
    public int getScrollY() {
        int scrollY = 0;
        // An empty adapter or an unlaid-out list reports Integer.MAX_VALUE; a null adapter falls
        // through to the measurement.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            return Integer.MAX_VALUE;
        }

        View child0 = mXListView.getChildAt(0);
        if (child0 == null) {
            return Integer.MAX_VALUE;
        } else {
            int sumOfChildren = 0;
            int firstVisiblePos = mXListView.getFirstVisiblePosition();
            int top = 0;

            top = child0.getTop();
            if (firstVisiblePos >= 1) {
                scrollY += mXListView.getHeight();
            }

            sumOfChildren += (firstVisiblePos * child0.getHeight()) + (-1 * top);
            return scrollY + sumOfChildren;
        }
    }

    /**
     * Becoming visible reloads the page when one exists and shows the header; becoming hidden only
     * hides it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            refresh();
            if (mFeedHead != null) {
                mFeedHead.show();
            }
        } else {
            if (mFeedHead != null) {
                mFeedHead.hide();
            }
        }
    }

    /**
     * Without a held page there is nothing to reload, so the call does nothing.
     */
    @Override
    public void refresh() {
        if (mHoldPage != null) {
            reLoadData();
        }
    }

    @Override
    public void onUserProfileBack(String refreshUrl) {

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mFeedHead != null) {
            mFeedHead.hide();
        }
    }

    /**
     * Exposure is reported only after the one-second delay set up in onViewCreated has elapsed.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (mFeedHead != null && getUserVisibleHint()) {
            mFeedHead.show();
        }
        if (mIsNeedExpose) {
            exposure();
        }
    }

    @Override
    public void showLoadingPage() {
        super.showLoadingPage();
        // Resets the container title only while the list has no items.
        if (mAdapter != null && mAdapter.getCount() == 0 && mAbsTabFragmentParent != null) {
            mAbsTabFragmentParent.changeContainerTitle(this, topOffset * 2, true);
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
    }

    @Override
    public void showFailedPage(NativePage holdpage) {
        super.showFailedPage(holdpage);
        if (mAbsTabFragmentParent != null) {
            mAbsTabFragmentParent.changeContainerTitle(this, topOffset * 2, true);
        }
    }

    /**
     * Every notification re-adds the header and schedules another advert fetch.
     */
    @Override
    public void notifyData() {
        super.notifyData();
        addAdvHeader();
    }

    @Override
    public boolean getUserVisibleHint() {
        return this.isVisibleToUser;
    }

    /**
     * Reports the visible range in ListView positions, which count header views.
     */
    private void exposure() {
        if (mHoldPage != null && mHoldPage instanceof ComicFeedPage) {
            ((ComicFeedPage) mHoldPage).onExposure(mXListView.getFirstVisiblePosition(),
                    mXListView.getLastVisiblePosition());
        }
    }

    @Override
    public void onSwipe(int distance) {

    }

    /**
     * The header stays hidden for the whole pull gesture.
     */
    @Override
    public void onSwipeStart() {
        if (mFeedHead != null) {
            mFeedHead.hide();
        }
    }

    /**
     * Shown again unconditionally, without checking visibility.
     */
    @Override
    public void onSwipeEnd() {
        if (mFeedHead != null) {
            mFeedHead.show();
        }
    }

    /**
     * Ignored while the tab is hidden, so another tab's background is left alone.
     */
    @Override
    public void onBannerSelected(String url) {
        if (isVisibleToUser) {
            mPullDownView.setBackground(url, 1);
        }
    }

    /**
     * Returns 0 when the list is empty or not laid out, Integer.MIN_VALUE once the first row has
     * scrolled off, else the first child's top, e.g. -40 after a 40-pixel scroll.
     */
    public int getListScrollDist() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mXListView.getFirstVisiblePosition() > 0) {
                return Integer.MIN_VALUE;
            } else {
                View childAt = mXListView.getChildAt(0);
                if (childAt != null) {
                    return childAt.getTop();
                }
            }
        }
        return 0;
    }
}
