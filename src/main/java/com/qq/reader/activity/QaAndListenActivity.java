/*
 * Hosts two question-and-answer tabs for one user, both backed by NativePageFragmentforQA and
 * differing only in the QA type value ("0" or "1") passed in their data bundle. The user id and
 * the starting tab index come from the launching intent's extras. currentTab follows the selected
 * page and is reapplied to the ViewPager on every resume. Page scrolls are mirrored to the tab
 * indicator after a one-second delay, and setupTabs also resizes the title bar and hides the
 * default title and header views.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentforQA;

import java.util.HashMap;

public class QaAndListenActivity extends BaseWebTabActivity implements ViewPager.OnPageChangeListener, EventListener {
  /**
   * Index of the page to show; set from the intent, updated by onPageSelected and reapplied in
   * onResume.
   */
  private int currentTab = 0;
  private Bundle extras;

  protected void onCreate(Bundle savedInstanceState) {
      // Assigned before super.onCreate so that setupTabs, which reads extras, finds it set.
      extras = getIntent().getExtras();
      // getInt returns 0 when the key is absent, so the first tab is the default.
      currentTab = extras.getInt("LOCAL_STORE_IN_TAB_INDEX");
      super.onCreate(savedInstanceState);
  }

  protected void onResume() {
      super.onResume();
      // Because onPageSelected keeps currentTab current, returning to the activity reopens the
      // last selected page rather than the one from the intent.
      mViewPager.setCurrentItem(currentTab);
  }

  protected void onDestroy() {
      super.onDestroy();
  }

  public void onPageScrolled( final int position, float positionOffset, int positionOffsetPixels ) {
      // Every scroll callback posts its own runnable, so a scroll queues many indicator updates,
      // each landing one second later; any exception from the indicator is swallowed.
      mHandler.postDelayed(new Runnable() {
          public void run() {
              try {
                  mTabIndicator.setCurrentItem(position);
              } catch (Exception e) {
              }
          }
      }, 1000);
  }

  public void onPageSelected( int position ) {
      currentTab = position;
  }

  public void onPageScrollStateChanged( int state ) {
  }

  /**
   * Both tabs share the same uid and page name; only URL_BUILD_PERE_QA_TYPE separates them, "0"
   * for the first tab and "1" for the second.
   */
  protected void setupTabs(Bundle savedInstanceState) {
      HashMap localHashMap1 = new HashMap();
      String pere_id = extras.getString("URL_BUILD_PERE_UID");
      Bundle localBundle2 = new Bundle();
      localBundle2.putString("KEY_JUMP_PAGENAME", "user_qa_page");
      localBundle2.putString("URL_BUILD_PERE_UID", pere_id);
      localBundle2.putString("URL_BUILD_PERE_QA_TYPE", "0");
      localHashMap1.put("key_data", localBundle2);
      this.mTabList.add(0, new TabInfo(NativePageFragmentforQA.class, null, "提问", localHashMap1));

      HashMap localHashMap2 = new HashMap();
      Bundle localBundle3 = new Bundle();
      localBundle3.putString("KEY_JUMP_PAGENAME", "user_qa_page");
      localBundle3.putString("URL_BUILD_PERE_UID", pere_id);
      localBundle3.putString("URL_BUILD_PERE_QA_TYPE", "1");
      localHashMap2.put("key_data", localBundle3);
      this.mTabList.add(1, new TabInfo(NativePageFragmentforQA.class, null, "听过", localHashMap2));


      LinearLayout.LayoutParams 
	  params = (android.widget.LinearLayout.LayoutParams) mTitleBar.getLayoutParams();
      // On API 19 and above the bar grows by AppConfig.selectedTab and pads its top by the same
      // amount, so the area below the padding keeps the original height; e.g. a 48px dimen with
      // selectedTab 24 gives height 72 and top padding 24.
      if (Build.VERSION.SDK_INT >= 19) {
          params.height = (this.getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + AppConfig.selectedTab);
          mTitleBar.setPadding(0, AppConfig.selectedTab, 0, 0);
      } else {
          params.height = this.getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
          mTitleBar.setPadding(0, 0, 0, 0);
      }
      mTitleBar.setLayoutParams(params);

      findViewById (R.id.common_titler).setVisibility(View.GONE);
      mHeaderView.setVisibility(View.GONE);
      mTitleBar.setVisibility(View.VISIBLE);
      mTabIndicator.setTabs(4, mTabList);
      // Page changes reach this activity through the indicator rather than from the ViewPager
      // directly.
      mTabIndicator.setOnPageChangeListener(this);
      ImageView localImageView = (ImageView) mTitleBar.findViewById(R.id.title_left);
      ImageUtil.setupBackButton(localImageView, this);
  }

  protected String getActivityTitle() {
      return null;
  }

  public void doFunction(Bundle extra) {
  }

  public Activity getFromActivity() {
      return this;
  }
}
