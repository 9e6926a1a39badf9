/*
 * A swipe-refresh list fragment for one monthly area (boy, girl or publishing) of the feed page;
 * the area is chosen by the action tag in its arguments. It passes list scrolls to the tab
 * container through the FeedTabObserver. It shows a pinned gift guide bar once the list scrolls
 * past the gift guide card. It starts or stops the held MonthPage's banner scrolling as the
 * fragment is resumed, paused, shown or swiped. Login changes, rookie gift refreshes and tab
 * clicks all lead to a refresh, which first rebuilds the gift card when ads are available.
 */
package com.qq.reader.module.feed.subtab.monthly;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabObserver;
import com.qq.reader.module.feed.card.view.TopGiftGuideBarView;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.statistics.StatProxy;

public class MonthItemFragment extends NativeCommonSwipeRefreshListFragment implements SwipeRefreshLayout.OnSwipeListener,FeedTabHost {
    /**
     * returnTop scrolls only while this is 0.
     */
    protected int state;
    public static final int MONTH_AREA_BOY = 1;
    public static final int MONTH_AREA_GIRL = 2;
    public static final int MONTH_AREA_PUB = 3;

    protected FeedTabObserver fragCreateObserver;

    public static final String INDEX_SWITCH_TAB = "INDEX_SWITCH_TAB";
    public static final String SWITCH_BANNER_UPDATE_IMMEDIATELY = "switch_banner_update_immediately";
    public static final String SWITCH_BANNER_IMAGE_URL = "switch_banner_image_url";
    public static final String SWITCH_BANNER_IMAGE_URL_LIST = "switch_banner_image_url_list";
    int mCurPageIndex;

    private boolean isVisibleToUser;


    /**
     * Set through configTopBarOffset and applied as the root's top padding in onViewCreated, so it
     * takes effect only if it is set before the view is created.
     */
    protected int topPadding = 0;

    /**
     * The adapter position of the gift guide card, -1 until notifyData looks it up. While it is
     * negative the scroll listener never toggles the top bar.
     */
    private int giftGuideBarCardPos = -1;
    private TopGiftGuideBarView viewTopGiftGuideBar;
    private RookieAdvItem giftItem;

    @Override
    protected void initViews(View pRootView) {
        super.initViews(pRootView);
        mPullDownView.setRefreshAnimationStyle(2);

        viewTopGiftGuideBar = (TopGiftGuideBarView) ViewHolderUtils.findCachedView(pRootView, R.id.view_top_gift_guide_bar);
        // The handler reads giftItem.type: type 31 is reported as newbie_top and any other type as
        // openvip_top. The bar becomes visible only through the scroll listener, and only when
        // giftItem is set.
        viewTopGiftGuideBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.reportClicked("pn_homepage", getPdid(), giftItem.type==31?"newbie_top":"openvip_top", null, null, null);
                RookiePresenter.getInstance().showGuide(getFromActivity(), giftItem);
                StatProxy.onClick(v);
            }
        });
        // This runs during view setup, so the bar's data, or its hidden state, matches the current
        // area before the first scroll.
        refreshTopGiftGuideBar();
    }

    @Override
    protected void initListViews(View pRootView) {
        super.initListViews(pRootView);
        //像本页展示的是固定的tab，不需要加载下一页，将加载更多按钮去掉
        mXListView.setPullLoadEnable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addRookieUpdateListener();
        if (fragCreateObserver != null) {
                // The container is told how far the first row sits from the top; with no rows yet
                // it gets 0 and true instead.
                if(mXListView!=null && mXListView.getChildCount()>0 && mXListView.getChildAt(0)!=null) {
                    fragCreateObserver.changeContainerTitle(this, mXListView.getChildAt(0).getTop(),
                            false);
                }else{
                    fragCreateObserver.changeContainerTitle(this,0,true);
                }
        }

        // The padding goes on rl_root only for a positive offset, so a zero offset leaves the
        // layout's own padding untouched.
        if(topPadding > 0) {
            View root = ViewHolderUtils.findCachedView(getView(), R.id.rl_root);
            if(root != null) {
                root.setPadding(0, topPadding, 0, 0);
            }
        }

    }

    /**
     * KEY_ACTIONTAG values homepage_boy, homepage_girl and homepage_pub map to the area constants.
     * A missing bundle, an unknown tag or any exception falls back to MONTH_AREA_BOY.
     */
    public int getPrefer(){
        try {
            Bundle bundle=(Bundle)getHashArguments().get("key_data");
            if(bundle!=null){
                String actionTag = bundle.getString("KEY_ACTIONTAG");
                if("homepage_boy".equals(actionTag)){
                    return MONTH_AREA_BOY;
                }else if("homepage_girl".equals(actionTag)){
                    return MONTH_AREA_GIRL;
                }else if("homepage_pub".equals(actionTag)){
                    return MONTH_AREA_PUB;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MONTH_AREA_BOY;
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePageFeedMonthTab";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_month_item_fragment;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    public void doFunction(Bundle bundle) {
        // detail_2_openvip is handled here by opening VIP payment. Any other action goes to the
        // parent fragment when it implements EventListener, and is dropped otherwise.
        if (bundle != null) {
            String action = bundle.getString("KEY_ACTION");
            if ("detail_2_openvip".equals(action)) {
                JSPay jsPay = new JSPay(getActivity());
                jsPay.openVip();
            } else if (getParentFragment() instanceof EventListener) {
                ((EventListener) getParentFragment()).doFunction(bundle);
            }
        }
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener(){
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll is forwarded so the container's tab bar can follow this list.
                if (fragCreateObserver != null) {
                    AbsTabContainerFragment.ListScrollListener scrollListener = fragCreateObserver
                            .getScrollListener(MonthItemFragment.this);
                    if (scrollListener != null) {
                        // 触发主页tab滚动
                        scrollListener.onListScrolled(view, firstVisibleItem,
                                visibleItemCount, totalItemCount, MonthItemFragment.this);
                    }
                }

                try{
                    // The bar shows once the gift card has scrolled above the first visible row.
                    // For example, with the card at position 3 the bar shows from firstVisibleItem
                    // 4 and hides again at 3 or lower. The shown statistic is reported only on the
                    // change to visible.
                    if (giftGuideBarCardPos>=0 && giftItem != null){
                        if(firstVisibleItem>giftGuideBarCardPos){
                            if(viewTopGiftGuideBar.getVisibility()!=View.VISIBLE){
                                viewTopGiftGuideBar.setVisibility(View.VISIBLE);
                                StatReporter.reportShown("pn_homepage", getPdid(), giftItem.type==31?"newbie_top":"openvip_top", null, null, null);
                            }
                        }else{
                            if(viewTopGiftGuideBar.getVisibility()!=View.GONE) {
                                viewTopGiftGuideBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public String getPdid(){
        // homepage_boy is used only when there is no bundle; a bundle without KEY_ACTIONTAG yields
        // null.
        String pdid="homepage_boy";
        Bundle b=(Bundle)getHashArguments().get("key_data");
        if (b!=null)
            pdid=b.getString("KEY_ACTIONTAG");
        return pdid;
    }

    @Override
    public void notifyData() {
        super.notifyData();
        //根据cardId获取对应的礼盒图标位置
        if(mHoldPage!=null) {
            try {
                // The position is looked up again after each data change because the card's row
                // can move. Banner scrolling then follows the current visibility flag.
                giftGuideBarCardPos = mHoldPage.indexOfCard("FeedGiftGuideBarCard");
                ((MonthPage)mHoldPage).setBannerScrolling(getUserVisibleHint());
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    @Override
    public void refresh() {
        try{
            // The gift card and the top bar are rebuilt only when ads are available; the normal
            // refresh runs either way.
            if(AdvManager.isAdvAvailable()){
                ((MonthPage)mHoldPage).refreshGiftGuideCard();
                mAdapter.notifyDataSetChanged();
                refreshTopGiftGuideBar();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.refresh();
    }

    public void exposure(){
        // Exposure is reported for the range of rows currently on screen.
        if(mHoldPage != null && mXListView != null) {
            try {
               ((MonthPage)mHoldPage).reportCardExposure(mXListView.getFirstVisiblePosition(),mXListView.getLastVisiblePosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isViewVisible) {
        super.setUserVisibleHint(isViewVisible);
        // The flag is kept locally because getUserVisibleHint returns it, and resume and pause
        // also set it. Becoming visible starts banner scrolling and reports exposure; becoming
        // hidden does not stop the banner here.
        this.isVisibleToUser = isViewVisible;
        if(mHoldPage!=null) {
            try {
                MonthPage page = (MonthPage) mHoldPage;
                if (isViewVisible) {
                    page.setBannerScrolling(true);
                    exposure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public boolean getUserVisibleHint(){
        return isVisibleToUser;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Resume marks the fragment visible and restarts the banner; pause below does the reverse.
        isVisibleToUser = true;
        startBannerMove();

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isVisibleToUser = false;
        stopBannerMove();

    }

    public void returnTop(){
        if (state == 0) {
            if (mXListView != null) {
                mXListView.setSelection(0);
            }
        }
    }

    @Override
    public void onSwipe(int progress) {
    }

    /**
     * The banner's auto-scroll is paused for the length of a pull-down swipe and resumed when the
     * swipe ends.
     */
    @Override
    public void onSwipeStart() {
        stopBannerMove();
    }

    @Override
    public void onSwipeEnd() {
        startBannerMove();
    }

    public void startBannerMove() {
        // The MonthPage cast and any failure inside it are caught, so with a page of another type
        // this only prints the stack trace.
        try {
            if (mHoldPage != null) {
                ((MonthPage) mHoldPage).startBannerScrolling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopBannerMove() {
        try {
            if (mHoldPage != null) {
                ((MonthPage) mHoldPage).stopBannerScrolling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean needImmersive() {
        return false;
    }

    @Override
    public int getCurrentScrollY() {
        // The first row's top is returned only while row 0 is the first visible row; otherwise the
        // result is Integer.MAX_VALUE.
        return mXListView != null && mXListView.getFirstVisiblePosition() == 0 && mXListView.getChildCount() > 0 && mXListView.getChildAt(0) != null ? mXListView.getChildAt(0).getTop() : Integer.MAX_VALUE;
    }

    @Override
    public void configTopBarOffset(int offset) {
        topPadding = offset;
    }

    @Override
    public void onLogin() {
        refresh();
    }

    @Override
    public void onLogout() {
        refresh();
    }

    @Override
    public void onGeneChanged() {
    }

    @Override
    public void onFeedTabClick(String tabName) {
        // A tab click jumps to the top first, and then refreshes without the pull-down gesture.
        returnTop();
        refreshWithoutPulldown(true);
    }

    @Override
    public void setCreateObserver(FeedTabObserver fragCreateObserver) {
        this.fragCreateObserver = fragCreateObserver;
    }

    @Override
    public void onUserProfileBack(String id) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void doRookieGiftRefresh(boolean noDelay, boolean onlyAD){
        refresh();
    }

    /**
     * The gift item is requested with code 4, 5 or 6 according to the area. With no item the bar
     * is hidden; otherwise only its data is set, and visibility is left to the scroll listener.
     */
    private void refreshTopGiftGuideBar(){
        giftItem=null;
        switch (getPrefer()){
            case MONTH_AREA_BOY:
                giftItem = RookiePresenter.getInstance().getGiftItem(4, false);
                break;
            case MONTH_AREA_GIRL:
                giftItem = RookiePresenter.getInstance().getGiftItem(5, false);
                break;
            case MONTH_AREA_PUB:
                giftItem = RookiePresenter.getInstance().getGiftItem(6, false);
                break;
        }

        if (giftItem!=null){
            viewTopGiftGuideBar.setViewData(giftItem);
        }else{
            viewTopGiftGuideBar.setVisibility(View.GONE);
        }
    }
}
