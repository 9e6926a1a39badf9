/*
 * Base activity for a sticky-header screen with tabs. It builds one native page and fragment per
 * tab entry in the intent extras and hosts them in a ViewPager under a ScrollableLayout with
 * pull-to-refresh. The ScrollableLayout asks the current tab's fragment whether it can scroll, and
 * its scroll callbacks switch the title bar between a translucent and an opaque color. Tab
 * selection goes from the tab strip's listener to the fragment's onFragmentSelected and then to
 * the subclass's onTabSelected. onCreate is final, so subclasses always get the order extras,
 * initData, initViews, loadTabs, onDataLoaded.
 */
package com.qq.reader.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.sns.fansclub.activity.TabInfom;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate;
import com.qq.reader.view.sticky.OnFlingOverListener;
import com.qq.reader.view.sticky.OnScrollChangedListener;
import com.qq.reader.view.sticky.ScrollableFragment;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.qq.reader.view.sticky.StickyHost;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NativeBookStoreStickyBaseActivity extends ReaderBaseActivity implements StickyHost {
    /**
     * A fixed string, so every subclass logs under the same tag.
     */
    protected final String tag = "NativeBookstoreFansClubActivity";
    protected Bundle extras;
    /**
     * Filled by loadTabs; the adapter takes its count and fragment data from this list by
     * position.
     */
    protected ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    protected ArrayList<View> tabViews = new ArrayList<View>();
    protected SwipeRefreshLayout refreshLayout;
    protected ScrollableLayout scrollableLayout;
    protected PagerSlidingTabStrip tabStrip;
    protected WebAdViewPager viewPager;
    private ImageView backButton;
    protected TabPagerAdapter pagerAdapter;
    protected CustomTypeFaceTextView titleText;
    protected ViewGroup headerLayout;
    protected View titler;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Without extras, initData and loadTabs are skipped but initViews still runs before
        // finish().
        boolean isOk = true;
        extras = this.getIntent().getExtras();
        if (extras == null) {
            isOk = false;
            CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                    "初始化错误", 0).show();
        }
        if (isOk) {
            initData();
        }

        initViews();
        if (!isOk) {
            finish();
        } else {
            loadTabs();
            onDataLoaded();
        }
    }

    protected void onDataLoaded() {

    }


    protected void initData() {

    }

    protected void initViews() {
        View backView = findViewById(R.id.profile_header_left_back);
        if (backView != null) {

            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitPage();
                    StatProxy.onClick(v);
                }
            });
        }
        titleText = (CustomTypeFaceTextView) findViewById(R.id.profile_header_title);
        backButton = (ImageView) findViewById(R.id.profile_header_left_back);
        // Unlike backView above, this same view is used without a null check, so the layout must
        // contain it.
        backButton.setImageResource(R.drawable.titlebar_icon_back_press_white);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_down_list);
        refreshLayout.setRefreshAnimationStyle(1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCurrent();
            }
        });
        headerLayout = (ViewGroup) findViewById(R.id.scrollable_header_layout);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        viewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(3);
        // The adapter's internal listener is registered before the adapter is set.
        viewPager.addPageChangeCallback(pagerAdapter.getInternalPageListener());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        tabStrip.setIndicatorBottomPadding(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The fragment is told first, then the subclass through onPageChanged.
                ScrollableFragment fragment = getFragment(position);
                if (fragment != null) {
                    fragment.onFragmentSelected();
                }
                onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });
        // The bar starts translucent with the title hidden, matching the scrolled-to-top state.
        int titleBarStartColor = getResources().getColor(R.color.translucent);
        final int titleBarEndColor = getResources().getColor(R.color.skin_set_bookdetail_title_bar_endcolor);
        titler=findViewById(R.id.common_titler);
        titler.setBackgroundColor(titleBarStartColor);
        titleText.setAlpha(0.0f);
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int h, int oldy) {
                // The opaque bar appears on any scroll that does not move up, but it only reverts
                // at y <= 0. For example, 0 to 10 shows it, 10 to 5 changes nothing, and 5 to 0
                // hides it. Equal values, even 0 and 0, take the first branch. The title alpha
                // serves as the guard, so each animation starts once per switch.
                if (y >= oldy) {
                    if (titleText.getAlpha() != 1.0f){
                        ObjectAnimator backgroundColorAnimator ;
                        backgroundColorAnimator= ObjectAnimator.ofObject(titler, "backgroundColor", new ArgbEvaluator(),
                                getTitleBarColor(), titleBarEndColor);
                        backgroundColorAnimator.setDuration(200);
                        backgroundColorAnimator.start();
                        // A LightingColorFilter with zero add multiplies each channel: black turns
                        // the icon black, while white leaves its own colors unchanged.
                        backButton.setColorFilter(new LightingColorFilter(Color.parseColor("#ff000000"), 0));
                        titleText.setAlpha(1.0f);
                    }
                } else if (y <= 0) {
                    if (titleText.getAlpha() != 0.0f){
                        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(titler, "backgroundColor", new ArgbEvaluator(),
                                titleBarEndColor, getTitleBarColor());
                        backgroundColorAnimator.setDuration(200);
                        backgroundColorAnimator.start();
                        backButton.setColorFilter(new LightingColorFilter(Color.parseColor("#ffffffff"), 0));
                        titleText.setAlpha(0.0f);
                    }
                }
            }
        });
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // With no current fragment the layout is told it cannot scroll.
                ScrollableFragment fragment = getCurrentFragment();
                return fragment != null && fragment.canScrollVertically(direction);
            }
        });
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {

            }
        });

    }

    /**
     * Overriding this changes only the animated color, since the initial background at startup
     * uses the resource directly.
     */
    public int getTitleBarColor(){
        return getResources().getColor(R.color.translucent);
    }

    protected abstract int getLayoutId();

    protected boolean exitPage() {
        finish();
        return true;
    }

    protected void onPageChanged(int position) {
        onTabSelected(position);
    }

    protected abstract void onTabSelected(int position);

    protected void loadTabs() {
        String title = extras.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        ArrayList<TabInfom> localTabInfos = extras.getParcelableArrayList("local_tab_info");
        if (localTabInfos != null && localTabInfos.size() > 0) {
            int size = localTabInfos.size();
            // A default index at or past the tab count falls back to tab 0.
            int position = extras.getInt("local_tab_defaultindex", 0);
            if (position >= size) {
                position = 0;
            }
            for (int i = 0; i < size; i++) {
                TabInfom localTabInfom = localTabInfos.get(i);
                // Each tab gets a copy of all extras plus its own page name. Only the tab at the
                // default position has the default-show flag true; for example, 3 tabs with
                // default 5 mark only tab 0.
                Bundle bundle = new Bundle(extras);
                bundle.putBoolean("local_tab_defaultshow", i == position);
                bundle.putString("KEY_JUMP_PAGENAME", localTabInfom.getPageName());
                // The page is built with no listener and serves here only to supply the fragment
                // class. It is also handed to the fragment through the holder map.
                BaseNativePage page = NativePageFactory.getInstance().createPage(bundle, null);
                HashMap<String, Object> holder = new HashMap<String, Object>();
                holder.put("LOCAL_STORE_HOLD_PAGE", page);
                holder.put("key_data", bundle);

                TabInfo mTabInfo = new TabInfo(page.getFragmentClass(), "",
                        localTabInfom.getTitle(), holder);
                tabInfos.add(mTabInfo);
            }
            // Both notifications are needed: the adapter creates fragments, and the strip rebuilds
            // its tab views through getTabView.
            pagerAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
            if (position < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(position);
                // onTabSelected is called directly so the default tab is reported even when
                // setCurrentItem reports no change. A nonzero default may then reach the subclass
                // more than once.
                onTabSelected(position);
            }
        } else {
            // A missing or empty tab list closes the screen.
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "初始化错误", 0).show();
            finish();
        }
    }

    protected void refreshCurrent() {
        ScrollableFragment fragment = getCurrentFragment();
        // With no current fragment the pull gesture triggers no update.
        if (fragment != null) {
            fragment.onFragmentUpdate();
        }
    }

    public class TabPagerAdapter extends SlipedFragmentStatePagerAdapter implements PagerSlidingTabStrip.TabViewProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the activity's list, so the count follows tabInfos after notifyDataSetChanged.
            return tabInfos == null ? 0 : tabInfos.size();
        }

        @Override
        public BaseFragment getFragment(int position) {
            return createFragment(position);
        }

        /**
         * A fragment already set on the TabInfo is reused; otherwise one is made by reflection and
         * not stored back, so later calls make new instances. If newInstance throws, mFragment
         * stays null and setHashArguments throws NullPointerException.
         */
        private BaseFragment createFragment(int position) {
            TabInfo tabInfo = tabInfos.get(position);
            Class<?> cls = null;
            BaseFragment mFragment = null;
            if (tabInfo != null) {
                cls = tabInfo.cls;
                mFragment = tabInfo.mFragment;
                if (mFragment == null) {
                    try {
                        mFragment = (BaseFragment) cls.newInstance();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                mFragment.setHashArguments(tabInfo.args);
                mFragment.setTitle(tabInfo.title);
            }
            return mFragment;
        }

        @Override
        public View getTabView(int i) {
            return createTabView(i);
        }
    }


    /**
     * Inflated with no parent; the strip attaches the view itself.
     */
    public View createTabView(int index) {
        TabInfo info = tabInfos.get(index);
        View tabItem = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);
        TextView textView = (TextView) tabItem.findViewById(R.id.tab_text);
        textView.setText(info.title);
        if (tabViews.size() > index) {
            tabViews.set(index, tabItem);
        } else {
            // Pads with nulls so set() has a slot. For example, index 2 on an empty list adds
            // three nulls, then fills slot 2.
            while (tabViews.size() <= index) {
                tabViews.add(null);
            }
            tabViews.set(index, tabItem);
        }
        return tabItem;
    }

    /**
     * The cast is unchecked, so a fragment of another type only fails with ClassCastException
     * where the result is used as T.
     */
    protected <T extends NativeCommonFragment> T getFragment(int index) {
        return (T) pagerAdapter.getFragmentAt(index);
    }

    protected <T extends NativeCommonFragment> T getCurrentFragment() {
        return (T) getFragment(viewPager.getCurrentItem());
    }
}
