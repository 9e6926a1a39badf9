/*
 * Hosts a four-tab medal hall in which each tab is a MedalItemFragment. onCreate fills the tab
 * list before calling super.onCreate, selects the starting tab, wires the fragment callbacks and
 * starts a load. loadPage builds a MedalListPage from the intent extras and hands it to
 * NativePageLoader together with the activity handler. Results return through handleMessageImp,
 * which passes the same page to every fragment along with its tab index, shows the medal count and
 * takes the share user id from the page. Fragments turn the shared pull-to-refresh on or off
 * through SwipeFreshCallback.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.fragment.MedalItemFragment;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.MedalListPage;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.titler.GrayBgEnableImageButton;

public class MedalHallActivity extends AbsBaseTabActivity implements ViewPager.OnPageChangeListener, EventListener {

    /**
     * bindFragmentCallbacks gives each fragment one of these callbacks. Each callback forwards
     * straight to refreshLayout.setEnabled.
     */
    public interface SwipeFreshCallback {
        void onEnabledChanged(boolean enabled);
    }

    private Bundle extras;
    private String title;
    private int tabIndex = 0;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View failedLayout;
    private View titlerView;
    /**
     * Replaced by a fresh MedalListPage on every loadPage call, so it always refers to the most
     * recent request.
     */
    public MedalListPage page = null;
    private TextView quantityView;
    /**
     * Stays null until the first page message arrives, which keeps the share button hidden until
     * then.
     */
    private String userId;

    @SuppressLint("ResourceType")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        extras = getIntent().getExtras();
        title = getString(R.string.medal_hall);
        // The tabs are added before super.onCreate runs, and setupContent passes this list to the
        // tab strip. List order fixes the index each fragment later receives in dispatchPageData,
        // from 0 for the main tab to 3 for the unique tab.
        tabs.add(new TabInfo(new MedalItemFragment(), "", getString(R.string.medal_tab_main), null));
        tabs.add(new TabInfo(new MedalItemFragment(), "", getString(R.string.medal_tab_gam), null));
        tabs.add(new TabInfo(new MedalItemFragment(), "", getString(R.string.medal_tab_book), null));
        tabs.add(new TabInfo(new MedalItemFragment(), "", getString(R.string.medal_tab_unipue), null));

        try {
            // The starting tab is parsed as a decimal string. Text that is not a number is logged
            // and leaves tabIndex at 0. The value is not range-checked.
            String tabIndexStr = getIntent().getStringExtra("LOCAL_STORE_IN_TAB_INDEX");
            if (!TextUtils.isEmpty(tabIndexStr)) {
                tabIndex = Integer.parseInt(tabIndexStr);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        super.onCreate(savedInstanceState);
        tabStrip.setCurrentItem(tabIndex);
        onPageSelected(tabIndex);
        pagerAdapter.notifyDataSetChanged();
        loadingView = findViewById(R.id.medal_hall_loading);
        failedLayout = findViewById(R.id.medal_hall_failed_layout);
        titlerView = findViewById(R.id.common_titler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_down_list);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.medal_hall));
        refreshLayout.setRefreshAnimationStyle(1);
        ((ImageView) findViewById(R.id.profile_header_left_back)).setImageResource(R.drawable.titlebar_icon_back_selector_white);
        // At this point userId is still null, so this first call hides the share button.
        updateTabLineVisibility();
        // Tapping the failure view retries with a forced reload and shows the loading view first.
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData();

                StatProxy.onClick(v);

            }
        });
        quantityView = (TextView) findViewById(R.id.medal_quatity);
        TextView titleView = (TextView) findViewById(R.id.profile_header_title);
        findViewById(R.id.common_tab__line).setVisibility(View.GONE);
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTypeface(Typeface.DEFAULT);
        titlerView.setBackgroundColor(getResources().getColor(R.color.medal_hall));
        // Runs after refreshLayout is looked up, although each callback still null-checks it.
        bindFragmentCallbacks();
        showLoading();
        loadData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                for (int i = 0; i < tabs.size(); i++) {
                    loadData();
                }
            }
        });
    }

    private void updateTabLineVisibility() {
        final GrayBgEnableImageButton shareButton = (GrayBgEnableImageButton) findViewById(R.id.profile_header_right_collect);
        if (!TextUtils.isEmpty(userId)) {
            shareButton.setBackgroundResource(R.drawable.titlebar_icon_share_selector_white);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(userId)) {
                        MedalUtils.shareMedalHall(MedalHallActivity.this, userId);
                    }

                    StatProxy.onClick(v);

                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    private void bindFragmentCallbacks() {
        for (int i = 0; i < tabs.size(); i++) {
            MedalItemFragment fragment = (MedalItemFragment) tabs.get(i).mFragment;
            fragment.setSwipeFreshCallback(new SwipeFreshCallback() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(enabled);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores light status-bar mode when the activity is paused.
        ScreenModeUtils.setStatusBarLightMode(this);
    }

    @Override
    public boolean handleMessageImp(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            // page data loaded from the network or from the local cache
            case 500000:
            case 500001:
                // msg.obj is cast to MedalListPage for all three reads. The share id from
                // getShareData becomes userId, and updateTabLineVisibility is rerun so the button
                // appears once that id is known.
                dispatchPageData((MedalListPage) msg.obj);
                quantityView.setText(((MedalListPage) msg.obj).getMedalCountIntro());
                this.userId = ((MedalListPage) msg.obj).getShareData();
                updateTabLineVisibility();
                ret = true;
                break;
            // page load failed
            case 500004:
                // Stops the pull-to-refresh spinner so that a failed refresh does not keep
                // spinning.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                showFailed();
                ret = true;
                break;
            default:
                ret = false;
        }
        return ret;
    }


    /**
     * Always forces a refresh and, since isJump is false, updates the loading or cached state
     * immediately.
     */
    private void loadData() {
        loadPage(true, false);
    }

    protected void loadPage(boolean isForceRefresh, boolean isJump) {
        page = (MedalListPage) NativePageFactory.getInstance().createPage(extras, this);
        // The return value reports whether a cached copy was available. Network results still
        // arrive later through mHandler and handleMessageImp.
        boolean hasCache = NativePageLoader.getInstance().loadPage(getApplicationContext(), page, mHandler, isForceRefresh);
        // With isJump true, neither the cache nor the loading view is touched, and the handler
        // messages alone update the screen.
        if (!isJump) {
            if (hasCache) {
                dispatchPageData(page);
            } else {
                showLoading();
            }
        }
    }

    /**
     * Only makes the loading view visible; dispatchPageData is what hides it again.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the failure view visible; dispatchPageData hides it when data arrives.
     */
    private void showFailed() {
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void dispatchPageData(MedalListPage page) {
        loadingView.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        // Every fragment receives the same page plus its own index i, from 0 to 3, following the
        // order in which onCreate added the tabs.
        for (int i = 0; i < tabs.size(); i++) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            MedalItemFragment fragment = (MedalItemFragment) tabs.get(i).mFragment;
            fragment.notifyData(page, i);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
        tabStrip.setOnPageChangeListener(this);
        tabsLayout.setVisibility(View.VISIBLE);
        titleBarLine.setVisibility(View.GONE);
        // A limit of 3 keeps the current page and the three others alive, so all four fragments
        // stay attached and can receive notifyData.
        viewPager.setOffscreenPageLimit(3);
        ((ImageView) tabsLayout.findViewById(R.id.title_left)).setVisibility(View.GONE);
        // Sets the tab bar height to the dimension named original_titlerbar_height.
        tabParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
        tabStrip.setShouldExpand(false);
        tabStrip.setTabs(5, tabs);
        tabStrip.setTextColor(getResources().getColor(R.color.medal_indicator_textcolor));
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen.text_size_class_3));
        tabStrip.setSelectedTextSize((int) getResources().getDimension(R.dimen.text_size_class_4));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.text_color_c104));
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.medal_hall_layout;
    }

    @Override
    public void doFunction(Bundle bundle) {

    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

}
