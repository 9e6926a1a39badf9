/*
 * Hosts a two-tab book comment square: a feed stream tab that receives the launch extras and a
 * shelf tab. The launch extras choose the opening tab, and onPageSelected keeps currentTab in step
 * so onResume can restore it. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, shows a red dot on a tab, and selecting tab 1 hides that dot after a short delay.
 * Every page selection is reported to RDM.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qweb.TabInfo;

import java.util.HashMap;

public class NewBookCommentSquareActivity extends BaseWebTabActivity implements ViewPager.OnPageChangeListener, EventListener {
    /**
     * Launch extras, kept so that setupTabs can pass them to the feed stream tab.
     */
    private Bundle extras;

    private int currentTab = 0;

    private final int[] tabTitleIds = {R.string.comment_square_first_tab, R.string.comment_square_second_tab};

    /**
     * Shows a tab's red dot when a broadcast with the action below arrives; tabIndex defaults to 1
     * when the intent lacks it.
     */
    private final BroadcastReceiver redDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qq.reader.bookSquare.redDot".equals(intent.getAction())) {
                try {
                    int tabIndex = intent.getIntExtra("tabIndex", 1);
                    // The dot is shown only while tab 1 is not the current tab, so a broadcast
                    // that arrives while tab 1 is visible leaves its dot hidden.
                    if (currentTab != 1) {
                        NewBookCommentSquareActivity.this.mTabIndicator.showRedDot(tabIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that extras is already set if the base class builds
        // its tabs there. The launching intent must carry extras, and the tab index falls back to
        // 0 when the key is missing.
        extras = getIntent().getExtras();
        currentTab = extras.getInt("LOCAL_STORE_IN_TAB_INDEX");
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qq.reader.bookSquare.redDot");
        // Paired with the unregisterReceiver call in onDestroy; the receiver stays live for the
        // whole life of the activity.
        registerReceiver(redDotReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-selects the remembered tab on every resume, both on first show and on return from
        // another screen.
        mViewPager.setCurrentItem(currentTab);
    }

    @Override
    public void doFunction(Bundle arg0) {
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU is consumed with no action, BACK closes the activity, and every other key goes to
        // the base class, whose result is returned.
        boolean rtn = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                rtn = super.onKeyDown(keyCode, event);
                break;
        }
        return rtn;
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that onResume and the red-dot receiver both see the tab the user is on.
        this.currentTab = position;
        if (currentTab == 1) {
            // The 100 ms delay hides the dot just after the page change is handled, not during it;
            // position is always 1 inside this branch.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewBookCommentSquareActivity.this.mTabIndicator.hideRedDot(position);
                }
            }, 100);
            // Two events are sent only when tab 1 is selected, while event_Z173 below is sent on
            // every selection.
            RDM.stat("event_Z190", null, ReaderApplication.getApplicationImp());
            RDM.stat("event_Z191", null, ReaderApplication.getApplicationImp());
        }
        RDM.stat("event_Z173", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    protected void setupTabs(Bundle savedInstanceState) {
        HashMap<String, Object> param = new HashMap<>();
        // The feed stream tab gets the launch extras under "key_data"; the shelf tab gets no
        // parameters.
        param.put("key_data", extras);
        mTabList.add(0, new TabInfo(CommentSquareFeedStreamFragment.class, null, getString(tabTitleIds[0]), param));
        mTabList.add(1, new TabInfo(CommentSquareMyShelfFragment.class, null, getString(tabTitleIds[1]), null));
        //校正高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleBar.getLayoutParams();
        // From API 19, AppConfig.selectedTab is added to the title bar height and also used as its
        // top padding, so the content below keeps its usual height. Earlier versions use the plain
        // height with no padding.
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + AppConfig.selectedTab;
            mTitleBar.setPadding(0, AppConfig.selectedTab, 0, 0);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
            mTitleBar.setPadding(0, 0, 0, 0);
        }
        mTitleBar.setLayoutParams(layoutParams);
        findViewById(R.id.common_titler).setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setBackgroundResource(R.drawable.titler_bg);
        mTabIndicator.setTabs(4, mTabList);
        mTabIndicator.setOnPageChangeListener(this);
        ImageUtil.setupBackButton((ImageView) mTitleBar.findViewById(R.id.title_left), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy; calling this without the earlier registration would
        // throw.
        unregisterReceiver(redDotReceiver);
    }
}
