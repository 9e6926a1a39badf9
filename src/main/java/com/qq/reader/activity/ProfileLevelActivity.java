/*
 * onCreate wires the tab strip so page changes reach onTabSelected and taps reach onTabClicked,
 * then reports the first tab itself. setupContent supplies the grow-level tab, and the layout and
 * title come from this class's resources.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.qq.reader.R;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.usercenter.fragment.UserCenterGrowLevelFragment;

/**
 * The reader's level screen: its tab is the grow level (UserCenterGrowLevelFragment). A subclass
 * says what a tab that comes into view (onTabSelected, the first one included) or is tapped
 * (onTabClicked) reports.
 */
public abstract class ProfileLevelActivity extends AbsBaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        tabStrip.setOnTabClickForStat(new PagerSlidingTabStrip.OnTabClickForStatListener() {
            @Override
            public void onClick(int position) {
                onTabClicked(position);
            }
        });
        // The page-change listener hears only later changes, so the tab shown first is reported
        // here.
        onTabSelected(0);
    }

    @Override
    protected void setupContent(Bundle bundle) {
        // This is the only tab this class adds.
        tabs.add(new TabInfo(new UserCenterGrowLevelFragment(), "", getString(R.string.profile_level_tab_grow), null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_level_layout;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.profile_level_title);
    }

    public abstract void onTabSelected(int position);

    public abstract void onTabClicked(int position);
}
