/*
 * Shows one tab of the fans ranking inside FansRankActivity and keeps that activity in step with
 * the list. Scroll state is passed to the activity, and after each data notify the user's own
 * ranking item is cached there under the page's action_tag. Commands through doFunction re-sort
 * cards for a pk position, refresh every tab, or reload only this tab with a pull refresh. Loading
 * is overridden so that pull refreshes do not switch the page view, and paging builds each next
 * page from the entry bundle.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.widget.AbsListView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;
import com.qq.reader.module.sns.fansclub.page.FansRankPage;

public class NativeFragmentOfFansRank extends NativePageFragmentforOther {

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        // Scroll state is forwarded to the activity through ScrollStateListener.
        return new ScrollStateListener();
    }

    public class ScrollStateListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The cast means this fragment must be hosted by a FansRankActivity.
            FansRankActivity activity = (FansRankActivity) getActivity();
            activity.handleScrollState(1, scrollState);

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    };

    @Override
    public void notifyData() {
        super.notifyData();
        updateActivityBottomData();
    }

    private void updateActivityBottomData() {
        if (mHoldPage != null && mHoldPage instanceof FansRankPage) {
            Bundle mPageParameter = ((FansRankPage) mHoldPage).getArgs();
            if (mPageParameter != null) {
                // The tag defaults to -1 when the page arguments lack action_tag, so such items
                // are cached under that key.
                String tag = mPageParameter.getString(
                        "action_tag", "-1");
                if (getActivity() != null
                        && getActivity() instanceof FansRankActivity) {
                    FansMemberItem myInfo = ((FansRankPage) mHoldPage).getMyUserInfo();
                    ((FansRankActivity) getActivity()).cacheItem(tag, myInfo);
                }
            }
        }
    }


    public void reComopseCardSort(int pkPos) {
        // A pkPos of 0 is ignored. Otherwise the page re-sorts its cards, the adapter is re-bound
        // and reset so the list redraws in the new order, and then the cached user item is
        // refreshed.
        if (pkPos != 0 && mHoldPage != null
                && mHoldPage instanceof FansRankPage) {
            ((FansRankPage) mHoldPage).refreshCards(pkPos);
            mAdapter.setPage(mHoldPage);
            mAdapter.needReset();
            mAdapter.notifyDataSetChanged();
            updateActivityBottomData();
        }
    }

    @Override
    public void doFunction(Bundle mBundle) {
        super.doFunction(mBundle);
        if (mBundle != null) {
            // The three keys are checked independently, so one bundle can re-sort, refresh all
            // tabs and reload this tab together.
            if (mBundle.containsKey("pk_pos")) {
                int pkPos = mBundle.getInt(
                        "pk_pos", 0);
                reComopseCardSort(pkPos);
            }
            if (mBundle
                    .containsKey("refresh_all_tab")
                    && mBundle
                    .getBoolean("refresh_all_tab",
                            false)) {
                if (getActivity() != null
                        && getActivity() instanceof FansRankActivity) {
                    ((FansRankActivity) getActivity())
                            .refreshRankFragments();
                }
            }
            if (mBundle
                    .containsKey("refresh_current_tab")
                    && mBundle
                    .getBoolean("refresh_current_tab",
                            false)) {
                if (getActivity() != null
                        && getActivity() instanceof FansRankActivity) {
                    reLoadCurrentFragmentData();
                }
            }
        }
    }

    @Override
    protected void tryObtainDataWithNet(boolean first,boolean pullRefreshing) {
        // The boolean says whether the first page is already available, which decides between
        // showing data at once and showing the loading view.
        boolean hasLoadedFirstPage = NativePageLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, mHandler, false);
        // During a pull refresh the page view is not switched, so the pull-down header stays in
        // place while the load runs.
        if(!pullRefreshing){
            if (hasLoadedFirstPage) {
                notifyData();
                showSuccessPage();
            } else {
                showLoadingPage();
            }
        }

    }

    /**
     * 触发更新数据
     */
    public void reLoadCurrentFragmentData() {
        if (mPullDownView != null && mHoldPage != null) {
            // Load type 1001 is set on the held page before the request, and pull-down is disabled
            // after starting it so a second refresh cannot begin meanwhile.
            mHoldPage.setLoadType(1001);
            mPullDownView.setRefreshing(true);
            tryObtainDataWithNet(false,true);
            mPullDownView.setEnabled(false);
        }
    }

    @Override
    public void loadNextPage() {
        // Status 0 means no next-page load is in flight; setting it to 1 below blocks repeated
        // calls until it returns to 0.
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasMore()) {
                if (mNextBundle == null) {
                    // The next-page bundle is copied from enterBundle once and reused by later
                    // calls.
                    mNextBundle = new Bundle(enterBundle);
                }
                long i = mHoldPage.getVersion();
                // A version of 0 adds no page index or nextpage signal to the bundle.
                if (i != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX", i);
                    mNextBundle.putString(
                            "URL_BUILD_PERE_SIGNAL",
                            "nextpage");
                }
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mCurPageStatus = 1;
                mNextPage.setLoadType(1001);
                NativePageLoader.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else {
                // When the page reports no more data, the footer shows the no-more state instead.
                if (mXListView != null) {
                    mXListView.setFooterNoMore();
                }
            }
        }
    }

}
