/*
 * Hosts three rank tabs (boy, girl, publishing) in a horizontally paged view, with each page a
 * NativePageFragmentForLeftTab given rank parameter 1, 2 or 3. onCreate reads the entry bundle for
 * the month-VIP flag and builds a RankIdOption that decides the starting tab and the action id.
 * onViewCreated then runs initData, initView and changeUiStyle in that order, because the view
 * setup needs the tab list and the title tweaks need the tab strip. Each page selection writes the
 * current index back to mTabSelect and mCurFragmentIndex.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qnative.adapter.TabPagerAdapter;
import com.qq.reader.module.bookstore.qnative.format.rank.RankIdOption;
import com.qq.reader.module.bookstore.qnative.format.rank.RankOption;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.statistics.StatProxy;
import com.tencent.theme.SkinnableActivityProcesser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeBookStoreStackFragment extends ReaderBaseFragment {

	/**
	 * This is the value of key_month_vip in the entry bundle that marks a month-VIP entry; any
	 * other value, or a missing bundle, leaves isMonthVip false.
	 */
	public static final String IS_MONTH_VIP = "1";

	static protected final String TAB_NAME_BOY = "男生";
	static protected final String TAB_NAME_GIRL = "女生";
	static protected final String TAB_NAME_AUDIO = "听书";
	static protected final String TAB_NAME_COMIC = "漫画";
	static protected final String TAB_NAME_PUB = "出版";

	protected WebAdViewPager mViewPager;
	protected TabPagerAdapter mPagerAdapter;
	protected PagerSlidingTabStrip mPagerSlidingTabStrip;
	private Bundle mEnterBundle;
	/**
	 * mRankNames and mRankParam are parallel arrays: index i gives the tab title and the rank
	 * parameter for the same page.
	 */
	protected String[] mRankNames;
	protected String[] mRankParam;
	protected RankOption mTabSelect;
	private View rootView;

	private boolean isMonthVip = false;


	private List<TabInfo> mTabList = new ArrayList<TabInfo>();

	/**
	 * Holds the index of the visible page, first taken from mTabSelect and then from page
	 * selections; IOnResume uses it to find the fragment to re-mark as visible.
	 */
	protected int mCurFragmentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getEnterBundle() != null
				&& IS_MONTH_VIP.equals(getEnterBundle().getString(
						"key_month_vip", ""))) {
			isMonthVip = true;
		}
		mRankNames = new String[] { TAB_NAME_BOY, TAB_NAME_GIRL, TAB_NAME_PUB };
		mRankParam = new String[] { "1", "2", "3" };
		// This is built from the same entry bundle and parameter list, so its index refers to
		// positions in mRankParam.
		mTabSelect = new RankIdOption(getEnterBundle(), mRankParam);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {

		super.onCreateView(inflater, paramViewGroup, paramBundle);

		// The inflated root is kept, so later calls return the same view tree instead of inflating
		// a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.qr_book_stack_layout,
					paramViewGroup, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hardware acceleration is requested for the window on every device except the one whose
		// signature matches this string.
		if (!"Meizu_M040".equals(AppConfig.deviceSignature)
				&& getActivity() != null) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		initData();
		initView(view);
		changeUiStyle(view);
	}

	/**
	 * Makes IOnResume skip the first resume, right after the pager sets up its pages; later
	 * resumes re-mark the current page as visible.
	 */
	private boolean isFirstOnResume = true;
	@Override
	public void IOnResume() {
		super.IOnResume();
		// Checking getCount above the index avoids asking for a page past the list, such as index
		// 3 with three tabs.
		if (mPagerAdapter != null && mPagerAdapter.getCount() > mCurFragmentIndex
				&& mPagerAdapter.getFragment(mCurFragmentIndex) != null && !isFirstOnResume) {
			mPagerAdapter.getFragment(mCurFragmentIndex).setUserVisibleHint(true);
		}
		isFirstOnResume = false;
	}

	private void initData() {
		int index = mTabSelect.getIndex();
		final String actionId = mTabSelect.getActionId();
		mCurFragmentIndex = index;
		mTabList.clear();

		// Every tab gets the same action id, and only the tab at the start index has fragment_show
		// true; for example, index 1 marks just the girl tab.
		for (int i = 0; i < mRankNames.length; i++) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("KEY_JUMP_PAGENAME", "pn_stack_rank_detail");
			paramMap.put("KEY_ACTIONID", actionId);
			paramMap.put("URL_BUILD_PERE_RANK", mRankParam[i]);
			paramMap.put("fragment_show", i == index);
			paramMap.put("key_month_vip",isMonthVip);
			mTabList.add(
					i,
					new TabInfo(NativePageFragmentForLeftTab.class, "",
							mRankNames[i], paramMap));
		}
	}

	private void initView(View view) {
		mViewPager = (WebAdViewPager) ViewHolderUtils.findCachedView(view,
				R.id.common_tab_viewpager);
		mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mTabList);
		mViewPager.attachAdapterData(mPagerAdapter.getAdapterData());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(mCurFragmentIndex, false);
		mViewPager.setCanHorizontalScroll(true);
		mViewPager.setOffscreenPageLimit(mTabList.size());// 重要！！！ 设置缓存fragment数量
		mViewPager.initTouchHandling();
		mViewPager.setShouldIntercept(new WebAdViewPager.TouchInterceptor() {
			@Override
			public boolean shouldIntercept() {
				return true;
			}

			@Override
			public void onTouchFinished() {
			}
		});
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) ViewHolderUtils
				.findCachedView(view, R.id.common_tab_tabs);

		mPagerSlidingTabStrip.setTextSize((int) getResources().getDimension(
				R.dimen.text_size_class_3));
		setPageChangeListener(mPagerSlidingTabStrip, mPagerAdapter);
		LinearLayout linearLayout = (LinearLayout) ViewHolderUtils
				.findCachedView(view, R.id.common_tab_layout_id);

		// The first assignment is overridden below: the top margin becomes AppConfig.selectedTab
		// on API level 19 and above, and 0 below it.
		RelativeLayout.LayoutParams obj = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		obj.topMargin = AppConfig.selectedTab;
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			obj.topMargin = AppConfig.selectedTab;
		} else {
			obj.topMargin = 0;
		}
		mPagerSlidingTabStrip.setTabs(4, mTabList);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	@Override
	protected SkinnableActivityProcesser.Callback createThemeChangeCallBack() {
		return new SkinnableActivityProcesser.Callback() {
			@Override
			public void onPreThemeChanged() {
			}

			@Override
			public void onPostThemeChanged() {
				// Reapplies the theme to the tab strip after a skin change.
				mPagerSlidingTabStrip.applyTheme();
			}
		};
	}

	protected void changeUiStyle(View view) {

		final View titleLeft = ViewHolderUtils
				.findCachedView(view, R.id.title_left);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				StatProxy.onClick(v);
			}
		});

		View rightView = ViewHolderUtils.findCachedView(view,
				R.id.title_right);
		rightView.setVisibility(View.GONE);

		View searchLayout = ViewHolderUtils.findCachedView(view,
				R.id.layout_bottom);
		searchLayout.setVisibility(View.GONE);

		if (mPagerSlidingTabStrip != null) {
			// The check is posted so the widths are read after layout; read earlier, they would be
			// 0.
			mPagerSlidingTabStrip.post(new Runnable() {

				@Override
				public void run() {
					// For example, with AppConfig.failCount at 1080 and a 120-pixel back button,
					// 1080 - 240 = 840, so a 900-pixel strip is moved right of the back button and
					// an 800-pixel one stays put.
					int tabswidth = mPagerSlidingTabStrip.getWidth();
					// place the tabs right of the back button when they would overlap it
					if (AppConfig.failCount - titleLeft.getWidth() * 2 < tabswidth) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagerSlidingTabStrip
								.getLayoutParams();
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.title_left);
						mPagerSlidingTabStrip.setLayoutParams(lp);
					}
				}
			});
		}
	}

	/**
	 * Reads key_data from the hash arguments on first use and caches it; while the result is null,
	 * it is looked up again on each call.
	 */
	protected Bundle getEnterBundle() {
		if (mEnterBundle != null) {
			return mEnterBundle;
		}
		HashMap<String, Object> mbundlemap = this.getHashArguments();
		if (mbundlemap != null) {
			mEnterBundle = (Bundle) mbundlemap.get("key_data");
		}
		return mEnterBundle;
	}

	private void setPageChangeListener(final PagerSlidingTabStrip tabs,
			final TabPagerAdapter mAdapter) {
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the index and the rank option in step with the page the user lands on.
				mCurFragmentIndex = position;
				mTabSelect.setIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * Stores the action id on the rank option; initData reads it for every tab's KEY_ACTIONID when
	 * the tab list is built.
	 */
	public void onRankTabSelected(int index, String actionId) {
		mTabSelect.setActionId(actionId);
	}
}
