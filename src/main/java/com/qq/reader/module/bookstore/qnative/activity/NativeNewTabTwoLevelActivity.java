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
    protected Bundle TextParagraph;
    protected Bundle enterBundle;
    /** the page name of the extras */
    protected String mCurrentPage;
    protected BaseNativePage holdPage;
    /** the tab to show; -1 until a tab is chosen */
    protected int mCurrentIndex = -1;
    protected int currentTabIndex = 0;
    protected ArrayList<TabInfo> tabList = new ArrayList<TabInfo>();
    protected PagerSlidingTabStrip tabStrip;
    protected WebAdViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;
    protected View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_new_tab_two_level_activity_layout);
        TextParagraph = getIntent().getExtras();
        if (TextParagraph == null) {
            TextParagraph = new Bundle();
        }
        enterBundle = TextParagraph;
        mCurrentPage = TextParagraph.getString("KEY_JUMP_PAGENAME");
        initViews(TextParagraph);
        holdPage = NativePageFactory.getInstance().createPage(new Bundle(TextParagraph), this);
        if (holdPage == null) {
            finish();
            return;
        }
        NativePageLoader.getInstance().loadPage(this, holdPage, mHandler, true);
        initData();
    }

    /**
     * A hook run once the page is asked for.
     */
    protected void initData() {
    }

    protected void initViews(Bundle bundle) {
        titleBar = findViewById(R.id.common_titler);
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        String text = bundle.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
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
        currentTabIndex = position;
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
            if (tabList.isEmpty()) {
                setupTabs((BaseNativePage) msg.obj);
            }
            return true;
        }
        return super.handleMessageImp(msg);
    }

    private void setupTabs(BaseNativePage page) {
        NativePageConfig config = page.getPageData();
        List<NativePageConfig.NativePageConfigItem> items = config != null ? config.getItems()
                : new ArrayList<NativePageConfig.NativePageConfigItem>();
        String actionTag = TextParagraph.getString("KEY_ACTIONTAG");
        int selected = 0;
        if (items.isEmpty()) {
            addTab(TextParagraph.getString("LOCAL_STORE_IN_TITLE"), actionTag);
        }
        for (int i = 0; i < items.size(); i++) {
            NativePageConfig.NativePageConfigItem item = items.get(i);
            addTab(item.title, item.actionTag);
            if (item.selected || (actionTag != null && actionTag.equals(item.actionTag))) {
                selected = i;
            }
        }
        if (mCurrentIndex >= 0 && mCurrentIndex < tabList.size()) {
            selected = mCurrentIndex;
        }
        findViewById(R.id.common_tab_tabs_layout).setVisibility(tabList.size() > 1 ? View.VISIBLE : View.GONE);
        pagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(selected);
        onPageSelected(selected);
    }

    private void addTab(String title, String actionTag) {
        Bundle args = new Bundle(TextParagraph);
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
        tabList.add(new TabInfo(page.getFragmentClass(), actionTag, title, fragmentArgs));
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
            return tabList.size();
        }

        @Override
        public BaseFragment getFragment(int position) {
            TabInfo tabInfo = tabList.get(position);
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
            ((TextView) view.findViewById(R.id.tab_text)).setText(tabList.get(position).title);
            return view;
        }
    }
}
