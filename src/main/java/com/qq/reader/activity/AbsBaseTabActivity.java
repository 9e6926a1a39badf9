/*
 * Builds a tabbed screen: onCreate inflates the subclass layout, wires the title bar, then
 * setupTabs finds the pager views and calls the subclass hook setupContent, which is expected to
 * fill the tabs list. A TabPagerAdapter is then built over that list; it creates each page's
 * fragment from its TabInfo and, as the strip's tab view provider, hands tab header creation back
 * to getTabView. Because setupContent runs before the adapter exists, tabs must be filled there,
 * or refreshTabs must be called after later changes so the pager, strip and tab line catch up.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

/**
 * 有Tab的Activity抽象类
 */
public abstract class AbsBaseTabActivity extends ReaderBaseActivity
{
    protected TextView titleView;
    protected ImageView backButton;
    protected View titleBarLine;
    protected View tabsLayout;
    protected PagerSlidingTabStrip tabStrip;
    protected WebAdViewPager viewPager;
    protected View tabLine;
    /**
     * Indexed by tab position; getTabView grows it with null placeholders so any position can be
     * set directly.
     */
    protected ArrayList<View> tabViews = new ArrayList<View>();
    /**
     * Read live by the adapter for its count and fragments, so changes here only show after
     * refreshTabs.
     */
    protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    /**
     * Created in setupTabs, so it stays null before onCreate ends or when getLayoutId returns 0;
     * getCurrentFragment and refreshTabs depend on it.
     */
    public TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hardware acceleration is enabled on every device except Meizu_M040
        if (!"Meizu_M040".equals(AppConfig.deviceSignature))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // A layout id of 0 skips all view and tab setup, leaving every view field and the adapter
        // unset.
        int layoutId = getLayoutId();
        if (layoutId != 0)
        {
            this.setContentView(layoutId);
            initViews(savedInstanceState);
            setupTabs(savedInstanceState);
        }
    }

    /**
     * The back button is optional, but the title view must exist in the layout because its text is
     * set without a null check.
     */
    protected void initViews(Bundle savedInstanceState)
    {
        titleView = (TextView) findViewById(R.id.profile_header_title);
        backButton = (ImageView) findViewById(R.id.profile_header_left_back);
        titleBarLine = findViewById(R.id.title_bar_line);

        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Exit goes through the overridable finishActivity, so subclasses can change
                    // what back does.
                    finishActivity();
                    StatProxy.onClick(v);
                   
                }
            });
        }
        titleView.setText(getTitleText());
    }

    protected void finishActivity()
    {
        finish();
    }

    /**
     * Called once from setupTabs after the pager views are found and before the adapter is built;
     * subclasses fill tabs here.
     */
    protected abstract void setupContent(Bundle bundle);

    private void setupTabs(Bundle savedInstanceState)
    {
        tabsLayout = findViewById(R.id.common_tab_tabs_layout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        tabStrip.setShouldExpand(true);
        tabLine = findViewById(R.id.common_tab__line);
        viewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);
        setupContent(savedInstanceState);

        // Any tab shows the strip and hides the title line, but the check below hides the strip
        // again for a single tab: with one tab it is shown here and hidden below, so it stays
        // visible only with two or more.
        if (tabs != null && tabs.size() > 0)
        {
            tabsLayout.setVisibility(View.VISIBLE);
            titleBarLine.setVisibility(View.GONE);
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Registers the adapter's own page listener before the adapter is attached.
        viewPager.addPageChangeCallback(pagerAdapter.getInternalPageListener());
        viewPager.setAdapter(pagerAdapter);
        if (tabs == null || tabs.size() <= 1)
        {
            if (tabsLayout == null)
                tabsLayout = findViewById(R.id.common_titler);
            else
                tabsLayout.setVisibility(View.GONE);
        }
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageSelected(int position)
            {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            public void onPageScrollStateChanged(int activeState)
            {
            	
            }
        });
    }

    /**
     * Subclasses return true to have getTabView colour the selected tab's text blue and the rest
     * black.
     */
    public boolean isTabTextStateEnabled()
    {
        return false;
    }

    protected abstract int getLayoutId();

    /**
     * Inflates a fresh header for every call and records it at its position; for an empty list and
     * position 2, three nulls are added and index 2 is then set to the new view.
     */
    public View getTabView(int position)
    {
        TabInfo tabInfo = tabs.get(position);
        View view = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);
        TextView tabtitle = (TextView) view.findViewById(R.id.tab_text);
        tabtitle.setText(tabInfo.title);
        if (tabViews.size() > position)
        {
            tabViews.set(position, view);
        }
        else
        {
            while (tabViews.size() <= position)
            {
                tabViews.add(null);
            }
            tabViews.set(position, view);
        }
        if (isTabTextStateEnabled())
        {
            // The colour reflects the pager's current item at inflation time only; this method
            // does not update it on later page changes.
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == position)
            {
                tabtitle.setTextColor(getResources().getColor(R.color.textcolor_blue));
            }
            else
            {
                tabtitle.setTextColor(getResources().getColor(R.color.textcolor_black));
            }
        }
        return view;
    }

    protected abstract String getTitleText();

    public class TabPagerAdapter extends SlipedFragmentStatePagerAdapter implements
            PagerSlidingTabStrip.TabViewProvider
    {
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Reads tabs on every call, so a changed list is only reflected after the pager is
            // re-notified.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public BaseFragment getFragment(int position)
        {
            return createFragment(position);
        }

        /**
         * Reuses the TabInfo's preset fragment if one exists, otherwise builds one through the
         * class's no-argument constructor; the new instance is not stored back, and arguments and
         * title are reapplied on every call.
         */
        private BaseFragment createFragment(int position)
        {
            TabInfo tabInfo = tabs.get(position);
            BaseFragment fragment = null;
            if (tabInfo != null)
            {
                Class cls = tabInfo.cls;
                fragment = tabInfo.mFragment;
                if (fragment == null)
                {
                    try
                    {
                        fragment = (BaseFragment) cls.newInstance();
                    }
                    catch (InstantiationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
                fragment.setHashArguments(tabInfo.args);
                fragment.setTitle(tabInfo.title);
            }
            return fragment;
        }

        @Override
        public View getTabView(int position)
        {
            return AbsBaseTabActivity.this.getTabView(position);
        }
    }

    /**
     * Re-attaching the same adapter and then notifying both pager and strip makes them rebuild
     * pages and headers from the current tabs list.
     */
    public void refreshTabs()
    {
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        if (tabStrip != null)
        {
            tabStrip.notifyDataSetChanged();
        }
        updateTabLineVisibility();
    }

    private void updateTabLineVisibility()
    {
        // The tab line shows only with more than one tab and a visible strip underline; in every
        // other case it is hidden.
        if (tabs != null && tabs.size() > 1)
        {
            titleBarLine.setVisibility(View.GONE);
            if (tabStrip.isUnderlineHidden())
                tabLine.setVisibility(View.GONE);
            else
            {
                tabLine.setVisibility(View.VISIBLE);
                titleBarLine.setVisibility(View.GONE);
            }

        }
        else
            tabLine.setVisibility(View.GONE);
    }

    /**
     * Looks up the adapter's fragment at the pager's current index.
     */
    public Fragment getCurrentFragment()
    {
        return pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    }
}
