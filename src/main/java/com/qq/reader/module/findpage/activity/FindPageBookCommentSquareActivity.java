/*
 * Shows a single-tab screen for the bookshelf hot-comment area, built on the base web-tab
 * activity. setupTabs puts one tab backed by CommentSquareMyShelfFragment first, sizes and pads
 * the title bar, sets the title text and back button, and registers this activity as the tab
 * indicator's page-change listener. The page-change callbacks, doFunction and the lifecycle
 * overrides add nothing to the base class. The back key finishes the activity.
 */
package com.qq.reader.module.findpage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.sns.bookcomment.activity.CommentSquareMyShelfFragment;

public class FindPageBookCommentSquareActivity extends BaseWebTabActivity implements
        ViewPager.OnPageChangeListener, EventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	protected void setupTabs(Bundle savedInstanceState) {

		// Inserting at index 0 puts this tab ahead of any tabs already in the list.
		mTabList.add(0, new TabInfo(CommentSquareMyShelfFragment.class, null, "书架热评区", null)); 
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitleBar.getLayoutParams();
        // On KitKat and later the bar's height grows by AppConfig.selectedTab and the same amount
        // becomes top padding, so the bar's contents keep the base height below that offset. For
        // example, a base of 96 px and an offset of 50 px give a 146 px bar with its contents
        // starting 50 px down.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            lp.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + AppConfig.selectedTab;
            mTitleBar.setPadding(0, AppConfig.selectedTab, 0, 0);
        } else {
            lp.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
            mTitleBar.setPadding(0, 0, 0, 0);
        }
        mTitleBar.setLayoutParams(lp);

		if (mTitleText != null) {
		    mTitleText.setText("书架热评区");
		}
		mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setBackgroundResource(R.drawable.titler_bg);
		mTabIndicator.setTabs(2, mTabList);
		
		mTabIndicator.setOnPageChangeListener(this);
		ImageView mLeftView = (ImageView) mTitleBar.findViewById(R.id.title_left);
        ImageUtil.setupBackButton(mLeftView, this);
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	public void doFunction(Bundle bundle) {
	}

	@Override
	public Activity getFromActivity() {
		return this;
	}
	
	
	/**
	 * The menu key is consumed with no action, back closes the screen, and every other key goes to
	 * the base class.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_MENU)
            ret = true;
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
