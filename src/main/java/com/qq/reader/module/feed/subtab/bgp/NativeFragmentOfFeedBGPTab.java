/*
 * Shows the boy, girl and publish feed subtabs as a list with an auto-playing ad banner header,
 * and reports banner exposure statistics. The page name in the hash arguments' key_data bundle
 * picks both the banner's ad position and its preference value. While the view exists, a broadcast
 * receiver listens for the all-ads action and posts message 8012, whose handling reloads the ad
 * list into the header; loadPage does the same before each load. Visibility, list scroll and swipe
 * events pause or resume the banner. Resumes caused by visibility, a swipe ending or a header
 * refresh also report exposure of the first ad and install a listener that reports each page the
 * banner moves to.
 */
package com.qq.reader.module.feed.subtab.bgp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatInfo;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.head.FeedHeadAdvView;
import com.qq.reader.module.feed.subtab.NativeFragmentOfFeedCommon;

import java.util.List;

public class NativeFragmentOfFeedBGPTab extends NativeFragmentOfFeedCommon implements StatSource, SwipeRefreshLayout.OnSwipeListener {
    /**
     * Only posts 8012 to mHandler, so the header refresh itself runs in handleMessageImp and not
     * inside the receiver.
     */
    private BroadcastReceiver advReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Calling equalsIgnoreCase on the constant means a null action simply does not match.
            if (AppConfig.allAdvAction.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8012);
            }
        }
    };
    private FeedHeadAdvView banner;
    /**
     * Set in onViewCreated from the page name and used as the key for every AdvManager lookup.
     */
    private String bannerAdvPos;
    /**
     * Last ad list fetched for bannerAdvPos, shared by the banner and the exposure reports.
     */
    private List<AdvItem> advList;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mPullDownView.setmBannerPaddingTop(topPadding);
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View footerView = new View(getContext());
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    0));
            mXListView.addFooterView(footerView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerAdvPos = getBannerAdvPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (getActivity() != null) {
                // A failed registration is caught and printed so view creation goes on;
                // unregistering in onDestroyView ties the receiver to the view's lifetime.
                getActivity().registerReceiver(advReceiver, new IntentFilter(AppConfig.allAdvAction));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            if (getActivity() != null) {
                // Unregistering a receiver that is not registered throws, and the catch absorbs
                // that so the view can still be destroyed.
                getActivity().unregisterReceiver(advReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    protected void visibleStatChanged(boolean isVisible) {
        super.visibleStatChanged(isVisible);

        if (isVisible) {
            if (banner != null) {
                banner.resume();
                // Each time the tab becomes visible, the first ad's exposure is reported again.
                statBannerAdvExposure(bannerAdvPos, advList);
            }
        } else {
            if (banner != null) {
                banner.pause();
            }
        }
    }

    @Override
    protected void loadPage() {
        // The header is prepared before the superclass loads the page, so the banner is in place
        // ahead of the data.
        addOrRefreshAdvHeader();
        super.loadPage();
    }

    /**
     * The first call creates the banner and adds it as a header. Later calls, when the list
     * already has any header, only swap in the new ads, update play state and return early, so the
     * banner is not added twice. If the banner exists but the list has no header, it is added
     * again. Without an activity or list, nothing happens.
     */
    private void addOrRefreshAdvHeader() {
        if (getActivity() != null && mXListView != null) {
            advList = AdvManager.getInstance(getActivity().getApplicationContext()).getAdvList(bannerAdvPos);
            if (banner == null) {
                // The preference comes from getPageName through getPreference: 1, 2, 3 or -1.
                banner = new FeedHeadAdvView(getActivity(), getPageName(), getPageName(), getPreference());
            } else if (mXListView.getHeaderViewsCount() > 0) {
                banner.setAdvList(advList);
                if (isVisibleToUser) {
                    banner.resume();
                    statBannerAdvExposure(bannerAdvPos, advList);
                } else {
                    banner.pause();
                }
                return;
            }

            mXListView.addHeaderView(banner.getView());
            banner.setAdvList(advList);
            if (isVisibleToUser) {
                banner.resume();
                statBannerAdvExposure(bannerAdvPos, advList);
            } else {
                banner.pause();
            }
        }
    }


    @Override
    protected boolean handleMessageImp(Message msg) {

        boolean ret;

        switch (msg.what) {

            // Posted by advReceiver; reloads the ad list into the header and consumes the message.
            case 8012: {//广告处理
                addOrRefreshAdvHeader();
                ret = true;
            }
            break;

            default:
                ret = super.handleMessageImp(msg);
                break;

        }
        return ret;

    }

    /**
     * A null or empty list reports nothing and leaves the banner's page listener as it was.
     * Otherwise the first ad is reported at position 0 and the banner's page-change listener is
     * replaced with one that reports each selected page.
     */
    private void statBannerAdvExposure(final String advPos, final List<AdvItem> advList) {
        if (advList != null && advList.size() > 0) {

            try {
                StatInfo statInfo = new StatInfo();
                statInfo.setUiName("jump");
                statInfo.setDataType("aid");
                statInfo.setDeviceId(String.valueOf(advList.get(0).getId()));
                statInfo.setPosition(0);
                String s = advList.get(0).getStatExtra();
                // A missing extra is sent as an empty string.
                statInfo.setStatExtra(TextUtils.isEmpty(s) ? "" : s);
                StatReporter.report(statInfo, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 监听banner滚动 上报曝光
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Page indices can exceed the ad count, so they are reduced modulo the list
                    // size: with 3 ads, page 4 reports ad index 1 at position 1.
                    int realCount = advList.size();
                    if (realCount > 0) {
                        StatInfo statInfo = new StatInfo();
                        statInfo.setUiName("jump");
                        statInfo.setDataType("aid");
                        statInfo.setDeviceId(String.valueOf(advList.get(i % realCount).getId()));
                        String s = advList.get(i % realCount).getStatExtra();
                        statInfo.setStatExtra(TextUtils.isEmpty(s) ? "" : s);
                        statInfo.setPosition(i % realCount);
                        StatReporter.report(statInfo, NativeFragmentOfFeedBGPTab.this);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Maps the three feed page names to ad position keys; any other name, including null, gets the
     * default key.
     */
    private String getBannerAdvPosition() {
        String pageName = getPageName();
        if ("pn_feed_boy".equals(pageName)) {
            return "103965";
        } else if ("pn_feed_girl".equals(pageName)) {
            return "103973";
        } else if ("pn_feed_publish".equals(pageName)) {
            return "103981";
        }
        return "103170";
    }

    /**
     * Same page-name mapping as getBannerAdvPosition, returning -1 for any other name, including
     * null.
     */
    private int getPreference() {
        String pageName = getPageName();
        if ("pn_feed_boy".equals(pageName)) {
            return 1;
        } else if ("pn_feed_girl".equals(pageName)) {
            return 2;
        } else if ("pn_feed_publish".equals(pageName)) {
            return 3;
        }
        return -1;
    }

    /**
     * Returns null when the hash arguments, the key_data bundle or a non-empty KEY_JUMP_PAGENAME
     * is missing.
     */
    private String getPageName() {
        if (getHashArguments() != null && getHashArguments().get("key_data") != null) {
            Bundle bundle = (Bundle) getHashArguments().get("key_data");
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGENAME"))) {
                return bundle.getString("KEY_JUMP_PAGENAME");
            }
        }
        return null;
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll positions go to the container's listener first, when the observer
                // supplies one for this fragment.
                AbsTabContainerFragment.ListScrollListener listener = fragCreateObserver != null
                        ? fragCreateObserver.getScrollListener(NativeFragmentOfFeedBGPTab.this) : null;
                if (fragCreateObserver != null && listener != null) {
                    listener.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount, NativeFragmentOfFeedBGPTab.this);
                }

                if (banner != null) {
                    // The banner plays only when the tab is visible, the first visible row is the
                    // top one and the banner allows resuming; firstVisibleItem 1 pauses it.
                    if (isVisibleToUser && firstVisibleItem <= 0 && banner.canResume()) {
                        banner.resume();
                    } else {
                        banner.pause();
                    }
                }
            }
        };
    }

    @Override
    public boolean needImmersive() {
        return false;
    }

    @Override
    public StatEvent getStatInfo() {
        // Builds jump statistics from the key_data bundle; returns null when there is none.
        if (getHashArguments() != null && getHashArguments().get("key_data") != null) {
            Bundle bundle = (Bundle) getHashArguments().get("key_data");
            if (bundle == null) {
                return null;
            }
            return new JumpStatInfo(bundle);
        }
        return null;
    }

    @Override
    public StatSource getParentStat() {
        return null;
    }

    //------------------滑动切换监听-------------------------
    @Override
    public void onSwipe(int position) {

    }

    @Override
    public void onSwipeStart() {
        // Paused for the length of a pull-to-refresh swipe.
        if (banner != null) {
            banner.pause();
        }
    }

    @Override
    public void onSwipeEnd() {
        if (banner != null) {
            // Each time a swipe ends, the banner resumes and exposure is reported again.
            banner.resume();
            statBannerAdvExposure(bannerAdvPos, advList);
        }
    }
}
