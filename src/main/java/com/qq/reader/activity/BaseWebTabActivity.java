package com.qq.reader.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

/**
 * A screen of tabbed pages: a title header (or the screen's own title bar), the tab strip and a
 * pager. The subclass fills mTabList in setupTabs; each tab's fragment is made from its TabInfo.
 */
public abstract class BaseWebTabActivity extends ReaderBaseActivity {

    protected View mTitleBar;
    protected TextView mTitleText;
    protected View mHeaderView;
    protected PagerSlidingTabStrip mTabIndicator;
    protected WebAdViewPager mViewPager;
    protected TabPagerAdapter mAdapter;
    protected ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        mTitleBar = findViewById(R.id.webtab_title_bar);
        mTitleText = (TextView) findViewById(R.id.webtab_title_text);
        mHeaderView = findViewById(R.id.webtab_header);
        ((TextView) findViewById(R.id.profile_header_title)).setText(getActivityTitle());
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });
        mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        mViewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);
        setupTabs(savedInstanceState);
        if (mTitleBar.getVisibility() == View.VISIBLE) {
            mHeaderView.setVisibility(View.GONE); // a screen that shows its own title bar has no header
        }
        if (mTabList.size() <= 1) {
            findViewById(R.id.common_tab_tabs_layout).setVisibility(View.GONE);
        }
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.addPageChangeCallback(mAdapter.getInternalPageListener());
        mViewPager.setAdapter(mAdapter);
        mTabIndicator.setViewPager(mViewPager);
    }

    protected int getLayoutResourceId() {
        return R.layout.base_web_tab_layout;
    }

    /**
     * Fills mTabList (and dresses the title bar) before the pager is made.
     */
    protected abstract void setupTabs(Bundle savedInstanceState);

    protected abstract String getActivityTitle();

    public BaseFragment getCurrentFragment() {
        return mAdapter.getFragmentAt(mViewPager.getCurrentItem());
    }

    public class TabPagerAdapter extends SlipedFragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        /**
         * The tab's own fragment, else a new one of its class; it gets the tab's arguments and title.
         */
        @Override
        public BaseFragment getFragment(int position) {
            TabInfo tabInfo = mTabList.get(position);
            BaseFragment fragment = tabInfo.mFragment;
            if (fragment == null) {
                try {
                    fragment = (BaseFragment) tabInfo.cls.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            fragment.setHashArguments(tabInfo.args);
            fragment.setTitle(tabInfo.title);
            return fragment;
        }
    }
}
