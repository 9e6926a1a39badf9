package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The screen of a native page with tabs. The page that the extras name (KEY_JUMP_PAGENAME) is
 * loaded first; its config (one item per tab, with the tab's title and action tag) makes the tabs,
 * each a page of the same name built for the tab's action tag (KEY_ACTIONTAG) and shown by the
 * fragment that page asks for. A page without a config is the one tab. The tab shown first is
 * mCurrentIndex when a screen has set it, else the tab of the extras' action tag.
 */
public class NativeNewTabTwoLevelActivity extends ReaderBaseActivity implements EventListener {

    /** the extras the screen was opened with */
    protected Bundle pageArgs;
    protected Bundle enterBundle;
    /** the page name of the extras */
    protected String mCurrentPage;
    /** the page that opened this screen (extra "pageSource") */
    protected String pageSource;
    protected BaseNativePage holdPage;
    /** the tab to show; -1 until a tab is chosen */
    protected int mCurrentIndex = -1;
    protected int currentPage = 0;
    protected ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    /** the view of the tab strip, and the title bar over it */
    protected View tabHost;
    protected View titleBar;
    /** a reload of all tabs goes on: each tab not in reloadedPages reloads once when it shows */
    protected boolean needReload;
    protected List<Integer> reloadedPages = new ArrayList<Integer>();
    protected PagerSlidingTabStrip tabStrip;
    protected WebAdViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        pageArgs = getIntent().getExtras();
        if (pageArgs == null) {
            pageArgs = new Bundle();
        }
        mCurrentPage = pageArgs.getString("KEY_JUMP_PAGENAME");
        enterBundle = pageArgs;
        pageSource = pageArgs.getString("pageSource");
        initViews(pageArgs);
        initHoldPage(pageArgs);
        if (holdPage == null) {
            finish();
            return;
        }
        requestPageRefresh();
        initData();
    }

    /**
     * Asks for the page that holds the tabs' configuration.
     */
    public void requestPageRefresh() {
        NativePageLoader.getInstance().loadPage(this, holdPage, mHandler, true);
    }

    /**
     * Whether the screen shows its strip of tabs.
     */
    public boolean isTabLevelEnabled() {
        return true;
    }

    /**
     * A hook run once the page is asked for.
     */
    protected void initData() {
    }

    /**
     * The screen's layout: a title bar (common_titler), the tab strip (common_tab_tabs) and the
     * pager (common_tab_viewpager).
     */
    protected int getLayoutResId() {
        return R.layout.native_new_tab_two_level_activity_layout;
    }

    /**
     * Makes the page that holds the tabs' configuration.
     */
    public void initHoldPage(Bundle args) {
        holdPage = NativePageFactory.getInstance().createPage(new Bundle(args), this);
    }

    public String getPageName() {
        return mCurrentPage;
    }

    protected void initViews(Bundle bundle) {
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        String text = bundle.getString("LOCAL_STORE_IN_TITLE");
        if (title != null && !TextUtils.isEmpty(text)) {
            title.setText(text);
        }
        View back = findViewById(R.id.profile_header_left_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        titleBar = findViewById(R.id.common_titler);
        tabHost = findViewById(R.id.common_tab_tabs);
        tabStrip = (PagerSlidingTabStrip) tabHost;
        tabStrip.setShouldExpand(true);
        viewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.addPageChangeCallback(pagerAdapter.getInternalPageListener());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NativeNewTabTwoLevelActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void onPageSelected(int position) {
        currentPage = position;
        mCurrentIndex = position;
    }

    /**
     * The first answer for the page, from the cache or the server (or its failure), makes the
     * tabs; later answers are the tabs' own.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        if ((msg.what == NativePageLoader.MSG_LOAD_CACHE_SUCCESS || msg.what == NativePageLoader.MSG_LOAD_SERVER_SUCCESS
                || msg.what == NativePageLoader.MSG_LOAD_FAILED) && msg.obj instanceof BaseNativePage) {
            if (tabInfos.isEmpty()) {
                holdPage = (BaseNativePage) msg.obj;
                setupTabs();
            }
            return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Makes the tabs from the hold page's configuration: one per item, else one for the screen.
     */
    public void setupTabs() {
        NativePageConfig config = holdPage.getPageData();
        List<NativePageConfig.NativePageConfigItem> items = config != null ? config.getItems()
                : new ArrayList<NativePageConfig.NativePageConfigItem>();
        String actionTag = pageArgs.getString("KEY_ACTIONTAG");
        int selected = 0;
        if (items.isEmpty()) {
            addTab(pageArgs.getString("LOCAL_STORE_IN_TITLE"), actionTag);
        }
        for (int i = 0; i < items.size(); i++) {
            NativePageConfig.NativePageConfigItem item = items.get(i);
            addTab(item.title, item.actionTag);
            if (item.selected || (actionTag != null && actionTag.equals(item.actionTag))) {
                selected = i;
            }
        }
        if (mCurrentIndex >= 0 && mCurrentIndex < tabInfos.size()) {
            selected = mCurrentIndex;
        }
        findViewById(R.id.common_tab_tabs_layout).setVisibility(isTabLevelEnabled() && tabInfos.size() > 1 ? View.VISIBLE : View.GONE);
        refreshTabs();
        viewPager.setCurrentItem(selected);
        onPageSelected(selected);
    }

    public void refreshTabs() {
        pagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
    }

    private void addTab(String title, String actionTag) {
        Bundle args = new Bundle(pageArgs);
        if (actionTag != null) {
            args.putString("KEY_ACTIONTAG", actionTag);
        }
        BaseNativePage page = NativePageFactory.getInstance().createPage(args, this);
        if (page == null) {
            return;
        }
        HashMap<String, Object> fragmentArgs = new HashMap<String, Object>();
        fragmentArgs.put("LOCAL_STORE_HOLD_PAGE", page);
        fragmentArgs.put("key_data", args);
        tabInfos.add(new TabInfo(page.getFragmentClass(), actionTag, title, fragmentArgs));
    }

    public Fragment getCurrentFragment() {
        return pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * function_type 0: open the screen that KEY_JUMP_PAGENAME names ("webpage": the web page of
     * com.qq.reader.WebContent; any other: that native page); function_type 4: reload the tab
     * shown.
     */
    @Override
    public void doFunction(Bundle bundle) {
        NativeBookStoreTwoLevelActivity.doFunction(this, getCurrentFragment(), bundle);
    }

    public class TabPagerAdapter extends SlipedFragmentStatePagerAdapter implements PagerSlidingTabStrip.TabViewProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        @Override
        public BaseFragment getFragment(int position) {
            TabInfo tabInfo = tabInfos.get(position);
            BaseFragment fragment = tabInfo.mFragment;
            if (fragment == null) {
                try {
                    fragment = (BaseFragment) tabInfo.cls.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                tabInfo.mFragment = fragment;
            }
            fragment.setHashArguments(tabInfo.args);
            fragment.setTitle(tabInfo.title);
            return fragment;
        }

        @Override
        public View getTabView(int position) {
            View view = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);
            ((TextView) view.findViewById(R.id.tab_text)).setText(tabInfos.get(position).title);
            return view;
        }
    }
}
