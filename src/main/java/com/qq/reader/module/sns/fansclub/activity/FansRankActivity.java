/*
 * Shows the fan activity ranking with three tabs (week, month, total), each a
 * NativeFragmentOfFansRank, and a bottom bar that shows the logged-in user's own entry. Fragments
 * pass each tab's entry to cacheItem, which keys it by the tab tag "0" to "2", and
 * refreshBottomView shows only the entry for the visible tab. Page scrolling slides the bottom bar
 * out and back with translation animations. Logging in, a return from request 60001, or message
 * 1232 rebuilds every tab's page and reloads it. The screen is registered with WorldNewsController
 * only between onResume and onPause.
 */
package com.qq.reader.module.sns.fansclub.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.sns.fansclub.cards.FansRankTop3Card;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;
import com.qq.reader.module.sns.fansclub.views.FansRankBottomView;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.strategy.DefaultWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

import java.util.HashMap;
import java.util.List;

public class FansRankActivity extends BaseWebTabActivity  implements Handler.Callback, FansRankBottomView.BottomListener,WorldNewsProvider {
	/**
	 * The launch extras; every tab's bundle starts as a copy of them.
	 */
	private Bundle intentExtras = null;
	private FansRankBottomView bottomView;
	private long bookId;
	private String actionTag;

	/**
	 * Set by the top-3 card; it receives 1 when request 20001 returns result code 0.
	 */
	private FansRankTop3Card.ResultCallback top3Card; //top3的回调，为了刷新

	/**
	 * Records which way the last animation went, so each hide or show runs once per change of
	 * direction.
	 */
	private boolean bottomHidden = false;
	private String[] tabTitles = { "周榜", "月榜", "总榜" };
	/**
	 * Keyed by tab tag "0", "1" or "2"; a tag may map to a null item, which resets the bar.
	 */
	private HashMap<String, FansMemberItem> itemCache = new HashMap<String, FansMemberItem>();

	/**
	 * These values line up with ViewPager's scroll states: 0 idle, 1 dragging, 2 settling.
	 */
	public int SCROLL_IDLE =0;
	public int SCROLL_DRAGGING=1;
	public int SCROLL_SETTLING=2;

	/**
	 * Value 9 hides the bar's value tip and is reported as origin "1".
	 */
	private int ctype = 0; //页面来源类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because setupTabs copies intentExtras for each
		// tab.
		intentExtras = getIntent().getExtras();
		bookId = intentExtras.getLong("action_bid", 0);
		// The default "-1" makes parseTabIndex return -1, so the pager stays on its first tab.
		actionTag = intentExtras.getString("action_tag", "-1");
		ctype = intentExtras.getInt("CTYPE",0);
		super.onCreate(savedInstanceState);
		initViews();


	}

	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String,String> hashMap = new HashMap<String,String>();
		// "type" is the tab index from parseTabIndex, or -1 when the tag is not "0" to "2".
		hashMap.put("origin",ctype == 9 ? "1" :"0");
		hashMap.put("type",""+parseTabIndex(actionTag));
		RDM.stat("event_Z287",hashMap,ReaderApplication.getApplicationImp());
		WorldNewsController.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WorldNewsController.getInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected int getLayoutResourceId() {
		return R.layout.fans_rank_layout;
	}

	private void initViews() {
		findViewById(R.id.common_tab__line).setVisibility(View.GONE);
		bottomView = (FansRankBottomView) findViewById(R.id.fans_rank_bottom_view);
		if(ctype == 9){
			bottomView.hideValueTip();
		}
		final RelativeLayout tabsLayout = (RelativeLayout) findViewById(R.id.common_tab_tabs_layout);
		tabsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself at the first layout pass, so the height is set only
				// once; below API 16 only the older method name exists.
				if (Build.VERSION.SDK_INT < 16) {
					tabsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					tabsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
				// Sets the tab strip to a fixed common_dp_40 height; the cast requires the strip's
				// parent to be a LinearLayout.
				linearParams.height = ReaderApplication.getApplicationImp().getResources()
						.getDimensionPixelOffset(R.dimen.common_dp_40);
				tabsLayout.setLayoutParams(linearParams);
			}
		});
		View titleView = findViewById(R.id.common_titler);
		titleView.setBackgroundColor(getResources().getColor(R.color.transparent));
		ImageView backButton = (ImageView) findViewById(R.id.profile_header_left_back);
		backButton.setImageResource(R.drawable.titlebar_icon_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				StatProxy.onClick(v);
			}
		});
		TextView textView = (TextView) findViewById(R.id.profile_header_title);
		textView.setTextColor(getResources().getColor(R.color.text_color_c101));
		textView.getPaint().setFakeBoldText(true);
		// Keeps all three fragments alive, so switching tabs never recreates one.
		mViewPager.setOffscreenPageLimit(tabTitles.length);
		mTabIndicator.setCurrentItem(0);

		bottomView.setOnBottomListener(this);

		mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The page index as a string matches the itemCache keys and the tabs' action_tag
				// values.
				refreshBottomView(arg0 + "");
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Style 0 is the pager's own scroll: it hides the bar on settling and shows it
				// again on idle.
				handleScrollState(0, arg0);
			}

		});


		int i = parseTabIndex(actionTag);
		// -1 or an index the adapter does not have is ignored.
		if (i < mViewPager.getAdapter().getCount() && i != -1) {
			mViewPager.setCurrentItem(i);
		}
	}

	private int parseTabIndex(String actionTag) {
		int index = -1;
		// Only the exact strings "0", "1" and "2" count, for example "2" gives 2 while "02" or "3"
		// gives -1.
		if (actionTag.equals("0") || actionTag.equals("1") || actionTag.equals("2")) {
			index = Integer.parseInt(actionTag);
		}
		return index;
	}


	public void handleScrollState(int style,int arg0){
		// Style 0 reacts to settling with 500 ms animations; any other style reacts to dragging
		// with 800 ms; both show the bar again on idle.
		if(style == 0){
			if (arg0 == SCROLL_IDLE) {
				if (bottomHidden) {
					showBottomView(500);
				}
			}else if (arg0 == SCROLL_SETTLING) {
				if (!bottomHidden) {
					hideBottomView(500);
				}
			}
		}else{
			if (arg0 == SCROLL_IDLE) {
				if (bottomHidden) {
					showBottomView(800);
				}
			}else if (arg0 == SCROLL_DRAGGING) {
				if (!bottomHidden) {
					hideBottomView(800);
				}
			}
		}

	}

	/**
	 * 页面跳转
	 * @param fansLabel
	 */
	public void reportTabStat(int fansLabel,long bookId){
		// Only writes a log line.
		Logger.i("FansRankActivity", "tab " + fansLabel + " of book " + bookId + " shown");
	}


	/**
	 * 刷新底部的视图
	 */
	public void refreshBottomView(String arg0) {
		// Nothing is done unless the visible fragment is a ranking fragment.
		if (getCurrentFragment() == null  || !(getCurrentFragment() instanceof NativeFragmentOfFansRank)) {
			return;
		}
		// A logged-out user gets switch view 0 and the method stops, so cached entries are shown
		// only after login.
		if (LoginManager.isLoggedIn()) {
			bottomView.setSwitchView(1);
		}else {
			bottomView.setSwitchView(0);
			return;
		}

		// Updates for a tab that is not visible are dropped; for example tag "1" while tab 0 shows
		// returns here, and the entry appears when onPageSelected(1) calls again.
		if (mViewPager == null || !arg0.equals(mViewPager.getCurrentItem() + "")) {
			return;
		}

		// With no cached entry for this tab the bar keeps what it showed before.
		if (itemCache == null || itemCache.size() <= 0|| !itemCache.containsKey(arg0)) {
			return;
		}
		FansMemberItem item = itemCache.get(arg0);
		if (item != null) {
			bottomView.bind(arg0, item);
		}else {
			// A cached null entry clears the bar.
			bottomView.reset();
		}
	}


	@Override
	protected void setupTabs(Bundle savedInstanceState) {
		int len = tabTitles.length;
		for (int i = 0; i < len; i++) {
			// Each tab gets its own copy of the extras, so changing action_tag affects only that
			// tab.
			Bundle data = new Bundle(intentExtras);
			HashMap<String, Object> params = new HashMap<String, Object>();

			data.putString("action_tag", i + ""); //标记本页面属于第几个tab。
			params.put("key_data", data);
			mTabList.add(i, new TabInfo(NativeFragmentOfFansRank.class, "",
					tabTitles[i], params));
		}
		// Three tabs, matching the length of tabTitles.
		mTabIndicator.setTabs(3, mTabList);
	}

	@Override
	protected String getActivityTitle() {
		return "书友活跃榜";
	}
	
	
	
	public void setTop3Card(FansRankTop3Card.ResultCallback top3Card) {
		this.top3Card = top3Card;
	}
	
	
	
	public void cacheItem(String tag,FansMemberItem item) {
		// Only tags "0" to "2" are cached, but the refresh below runs for any tag and then returns
		// early for any tag that is not the visible tab's index.
		if (itemCache != null && ("0".equals(tag) || "1".equals(tag) || "2".equals(tag))) {
			itemCache.put(tag, item);
		}
		refreshBottomView(tag);
	}
	
	
	
	
	public void refreshRankFragments() {
		NativeFragmentOfFansRank fragment = null;
		try {
			for (int i = 0; i < tabTitles.length; i++) {
				// Each tab gets a newly created page from a bundle holding its tab tag and
				// "page_fans_rank" as the page name, and then reloads.
				fragment = (NativeFragmentOfFansRank) getFragment(i);
				Bundle data = new Bundle(intentExtras);
				data.putString("action_tag", i+"");
				data.putString("KEY_JUMP_PAGENAME", "page_fans_rank");
				fragment.mHoldPage = NativePageFactory.getInstance().createPage(data, fragment);
				fragment.reLoadCurrentFragmentData();
			}
		} catch (Exception e) {
		}
		
	}

	public Fragment getFragment(int idx) {
		return mAdapter.getFragment(idx);
	}
	
	/**
	  * 隐藏底部视图
	 */
	private void hideBottomView(long pDury) {
		bottomHidden = true;
		AnimatorSet set = new AnimatorSet();
		// Starts from the current offset so an unfinished show reverses smoothly, and ends one bar
		// height down, below its resting place.
		ObjectAnimator familyAnim = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getTranslationY(),
				bottomView.getHeight());
		set.setDuration(pDury);
		set.play(familyAnim);
		set.start();
	}
	
	/**
	 * 显示底部视图
	 */
	private void showBottomView(long pDury) {
		bottomHidden = false;
		AnimatorSet set = new AnimatorSet();
		// Always starts from the full height, so the bar jumps there first if a hide had not
		// finished.
		ObjectAnimator familyAnim = ObjectAnimator.ofFloat(bottomView,"translationY",bottomView.getHeight(),0);
		set.setDuration(pDury);
		set.play(familyAnim);
		set.start();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 20001, result 0 makes the top-3 card refresh with 1, result 2 shows a
		// cancelled-order toast, and other results do nothing.
		if (requestCode == 20001) {
			if (resultCode ==0) {
				if (top3Card != null) {
					top3Card.onResult(1);
				}
			} else if (resultCode == 2) {
				CustomToast.makeToast(this, "订单已取消，未完成充值", 0).show();
			}
		}else if (requestCode == 60001) {
			// Message 1232 rebuilds this screen's tabs through handleMessage, and the same code
			// goes to the handler of each top-3 card found on a tab's page.
			mHandler.sendEmptyMessage(1232);
			//通知各tab中的top3卡片刷新
			for (int i = 0; i < tabTitles.length; i++) {
				NativeFragmentOfFansRank fragment = (NativeFragmentOfFansRank) getFragment(i);
				if (fragment != null && fragment.mHoldPage != null) {
					List<BaseCard> cards = fragment.mHoldPage.getCards();
					for (BaseCard card : cards) {
						if (card instanceof FansRankTop3Card) {
							WeakReferenceHandler handler = ((FansRankTop3Card) card).getHandler();
							if (handler != null) {
								handler.sendEmptyMessage(1232);
							}
						}
					}
					
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		// 1232 rebuilds all tabs and reports event_Z294 with origin "7".
		case 1232:
			refreshRankFragments();
			HashMap<String,String> hMap = new HashMap<String,String>();
			hMap.put("origin","7");
			RDM.stat("event_Z294",hMap,ReaderApplication.getApplicationImp());
			return true;
		default:
			break;
		}
		
		// Other messages are left for other handlers.
		return false;
	}


	/**
	 * 登陆的点击回调
	 */
	@Override
	public void onLoginClick() {
		startLoginFlow();
	}


	/**
	 * 刷新排行榜
	 */
	@Override
	public void onRankClick() {
		reportRefresh();
	}

	/**
	 * 点击后的跳转操作
	 */
	@Override
	public void onItemClick(FansMemberItem item) {
		if (item !=null) {
			// A null item is ignored; the numeric ids are passed as strings, and a manito flag of
			// 1 is passed as true.
			JumpUtil.goUserOrAuthorHomePage(this,item.getIsManito() == 1,""+item.getUid(),""+item.getAuthorId(),item.getIcon(),item.getNick());
		}
	}


	/**
	 * 开始登陆
	 */
	private void startLoginFlow() {
	    setLoginNextTask(new LoginCallback2() {
	        @Override
	        public void onLoginResult(int resultCode) {
	             switch (resultCode){
	                 // Only result code 1 rebuilds the tabs; every other code does nothing.
	                 case 1:
	                     refreshRankFragments();
	                     break;
	                 default:
	                     break;

	             }
	        }
	    });
		startLogin();
	}
	private void reportRefresh() {
		//event_Z293页面刷新
		reportTabStat(0,bookId);
		RDM.stat("event_Z293",null,ReaderApplication.getApplicationImp());
	}

	@Override
	public WorldNewsStrategy getShowWorldNewsStrategy() {
		// A new default strategy is made on each call.
		return new DefaultWorldNewsStrategy();
	}
}
