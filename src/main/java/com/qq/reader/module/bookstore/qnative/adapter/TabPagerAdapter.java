/*
 * Maps each tab of a TabInfo list to one page of a fragment pager. getCount and getPageTitle read
 * the list directly, and getFragment makes or reuses the fragment stored on the tab.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.support.v4.app.FragmentManager;

import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.List;

/**
 * The pages of a tabbed screen: one fragment per tab, made from the tab's class when first shown
 * and handed the tab's arguments.
 */
public class TabPagerAdapter extends SlipedFragmentStatePagerAdapter {

    private final List<TabInfo> tabs;

    public TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    public List<TabInfo> getAdapterData() {
        return tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public BaseFragment getFragment(int position) {
        TabInfo tabInfo = tabs.get(position);
        BaseFragment fragment = tabInfo.mFragment;
        // The fragment is kept on the TabInfo itself, so later calls for the same position reuse
        // it. newInstance needs a no-argument constructor; on any failure mFragment stays null and
        // the call returns null.
        if (fragment == null) {
            try {
                fragment = (BaseFragment) tabInfo.cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            tabInfo.mFragment = fragment;
        }
        // Arguments and title are applied on every call, to a reused fragment as well as a new
        // one.
        fragment.setHashArguments(tabInfo.args);
        fragment.setTitle(tabInfo.title);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
