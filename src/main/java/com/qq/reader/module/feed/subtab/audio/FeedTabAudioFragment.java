/*
 * Hosts the audio feed tab as a swipe-refresh list fragment that a tab container drives through
 * the FeedTabHost callbacks. The container supplies a top offset through configTopBarOffset before
 * the views are built, and an observer through setCreateObserver that receives title changes and
 * scroll positions. After each data notification an ad banner header is attached to the list again
 * and filled from AdvManager. Visibility, scroll, swipe and pause/resume events then pause or run
 * the banner. When the held page implements AudioPageListener, it is told when the tab is shown or
 * hidden, and on resume it is asked to expose the visible cards once a one-second delay after view
 * creation has passed.
 */
package com.qq.reader.module.feed.subtab.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.audio.page.AudioPageListener;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabObserver;
import com.qq.reader.module.feed.head.FeedHeadAdvView;

public class FeedTabAudioFragment extends NativeCommonSwipeRefreshListFragment implements SwipeRefreshLayout.OnSwipeListener, FeedTabHost {

    /**
     * Last scroll state reported by the list; onFeedTabClick refreshes only while this is idle, so
     * a tap during a fling or drag is ignored.
     */
    int state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private FeedTabObserver mObserver;

    /**
     * Set by configTopBarOffset and read once each by initViews and initListViews, so it only
     * takes effect if it is set before the views are built.
     */
    private int topPadding;
    /**
     * Own copy of the visibility hint; getUserVisibleHint returns this field instead of the
     * superclass value, so it stays false until setUserVisibleHint(true) is called.
     */
    private boolean isVisibleToUser;
    private FeedHeadAdvView mFeedHeadAdv;
    /**
     * Becomes true one second after onCreateView; until then onFragmentResume skips the card
     * exposure.
     */
    private boolean mIsNeedExpose = false;
    /**
     * Bound to the main looper, so the flag is written on the UI thread, the same thread that
     * reads it in onFragmentResume.
     */
    private Handler mChangeExposeHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsNeedExpose = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChangeExposeHandler != null){
            // Dropping pending messages keeps the delayed flag change from firing after the
            // fragment is destroyed.
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view resets the flag and starts the one-second timer again, so a recreated view
        // also waits before exposure is reported.
        mIsNeedExpose = false;
        mChangeExposeHandler.sendEmptyMessageDelayed(0,1000);
        return super.onCreateView(inflater,container,savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * 通知持有者刷新title
         */
        if (mObserver != null) {
            // The title change only happens if setCreateObserver ran before the view was created;
            // otherwise it is skipped for this creation.
            mObserver.changeContainerTitle(this,0, true);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Swipe callbacks pause and resume the banner during a pull-to-refresh.
        mPullDownView.setOnSwipeListener(this);
        /**
         * 设置最先设置padding
         */
        mPullDownView.setmBannerPaddingTop(topPadding);
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        // A zero or negative offset leaves the root view's padding untouched.
        if(topPadding>0&&view!=null){
            view.setPadding(0,topPadding,0,0);
        }
        if (mXListView != null) {
            mXListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePageFeedAudioTab";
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
    public void notifyData() {
        super.notifyData();
        // Runs after every data notification, so the banner header is attached again and its ad
        // list reloaded each time.
        addAdvHeader();
    }

    /**
     * Creates the banner view once and reuses it; on later calls it first removes the existing
     * header, but only when the list has at least one header, then adds it again, so the banner is
     * not listed twice. Returns early without an activity.
     */
    private void addAdvHeader() {

        if (getActivity() == null) {
            return;
        }

        if (mFeedHeadAdv == null) {
            mFeedHeadAdv = new FeedHeadAdvView(getActivity());
        } else {
            if (mXListView.getHeaderViewsCount() > 0) {
                mXListView.removeHeaderView(mFeedHeadAdv.getView());
            }
        }

        mXListView.addHeaderView(mFeedHeadAdv.getView());

        // Ads are read from AdvManager under the position key returned by getAdvPosition, which a
        // subclass can override.
        mFeedHeadAdv.setAdvList(AdvManager.getInstance(getApplicationContext()).getAdvList(getAdvPosition()));
    }

    protected String getAdvPosition() {
        return "103957";
    }

    @Override
    protected boolean handleMessageImp(Message msg) {

        boolean ret;

        switch (msg.what) {

            // Only reloads the banner's ads, without attaching the header again; before the banner
            // exists the message is still consumed and does nothing.
            case 8012: {//广告处理
                if (mFeedHeadAdv != null) {
                    mFeedHeadAdv.setAdvList(AdvManager.getInstance(getApplicationContext()).getAdvList(getAdvPosition()));
                }

                ret = true;

            }
            break;

            default:
                ret = super.handleMessageImp(msg);
                break;

        }
        return ret;

    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Written through the outer reference because the parameter has the same name as
                // the field.
                FeedTabAudioFragment.this.state = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mFeedHeadAdv != null) {
                    // The banner runs only while the list's first visible row is its top row and
                    // the banner allows resuming: with firstVisibleItem 0 and canResume true it
                    // resumes, with firstVisibleItem 2 it pauses.
                    if (firstVisibleItem > 0 || !mFeedHeadAdv.canResume()) {
                        mFeedHeadAdv.pause();
                    } else {
                        mFeedHeadAdv.resume();
                    }
                }
                if (mObserver != null) {
                    // The container may return no listener for this fragment, and then scroll
                    // events are not forwarded.
                    AbsTabContainerFragment.ListScrollListener listener = mObserver.getScrollListener(FeedTabAudioFragment.this);
                    if(listener!=null) {
                        listener.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount, FeedTabAudioFragment.this);
                    }
                }

            }
        };
    }

    @Override
    public boolean needImmersive() {
        return false;
    }

    /**
     * Returns the top of the first child while position 0 is visible, for example -40 when that
     * row is scrolled 40 pixels up; Integer.MAX_VALUE means the list is past its first row, has no
     * children, or does not exist yet.
     */
    @Override
    public int getCurrentScrollY() {
        if (mXListView != null) {
            if (mXListView.getFirstVisiblePosition() == 0) {
                if (mXListView.getChildCount() > 0) {
                    return mXListView.getChildAt(0).getTop();
                }
            }
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void configTopBarOffset(int offsetY) {
        // Only stored here; the padding is applied when the views are initialised.
        this.topPadding = offsetY;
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

    @Override
    public void onFeedTabClick(String tabID) {
        // A tap on the tab refreshes without the pull-down gesture and scrolls back to the top,
        // but only when the list exists and is idle.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mXListView != null) {
            refreshWithoutPulldown(true);
            mXListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void setCreateObserver(FeedTabObserver observer) {
        mObserver = observer;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept separately because getUserVisibleHint is overridden to return this field.
        this.isVisibleToUser = isVisibleToUser;
        if(isVisibleToUser) {
            if (mFeedHeadAdv != null) {
                mFeedHeadAdv.resume();
            }
            setPageVisible(true);
        }else{
            if (mFeedHeadAdv != null) {
                mFeedHeadAdv.pause();
            }
            setPageVisible(false);
        }

    }

    @Override
    public boolean getUserVisibleHint() {
        return isVisibleToUser;
    }

    @Override
    public void onUserProfileBack(String value) {

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mFeedHeadAdv != null) {
            mFeedHeadAdv.pause();
        }
        setPageVisible(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (mFeedHeadAdv != null) {
            // The banner resumes only if this tab is also the visible one, but the page is marked
            // visible in either case.
            if(getUserVisibleHint()) {
                mFeedHeadAdv.resume();
            }
        }
        setPageVisible(true);
        // Exposure is reported only after the one-second timer from onCreateView has fired.
        if (mIsNeedExpose){
            exposure();
        }
    }

    private void exposure(){
        // Passes the first and last visible list positions, which count header rows, to the page
        // so that it exposes the cards in that range.
        if (mHoldPage != null && mHoldPage instanceof AudioPageListener) {
            ((AudioPageListener)mHoldPage).exposeCards(mXListView.getFirstVisiblePosition(), mXListView.getLastVisiblePosition());
        }
    }

    private void setPageVisible(boolean isVisible) {
        if (mHoldPage != null && mHoldPage instanceof AudioPageListener) {
            ((AudioPageListener)mHoldPage).setPageVisible(isVisible);
        }
    }

    @Override
    public void onSwipe(int rate) {

    }

    @Override
    public void onSwipeStart() {
        // During a pull-to-refresh swipe the banner is paused and then resumed in onSwipeEnd, both
        // only while the tab is visible.
        if (mFeedHeadAdv != null) {
            if(getUserVisibleHint()) {
                mFeedHeadAdv.pause();
            }
        }
    }

    @Override
    public void onSwipeEnd() {
        if (mFeedHeadAdv != null) {
            if(getUserVisibleHint()) {
                mFeedHeadAdv.resume();
            }
        }
    }
}
