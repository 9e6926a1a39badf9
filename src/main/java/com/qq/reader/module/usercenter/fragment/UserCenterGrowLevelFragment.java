/*
 * Shows the user's growth level page: a header with the level icon, stars and score, two linked
 * pagers listing privilege medals for each level, and a footer with VIP and decoration-gift
 * entries. Each onResume shows the loading view and queues a UserGradeInfoTask for the stored user
 * id. Its callback parses the reply into a UserProfile and posts it to mHandler, so views are only
 * touched later, in handleMessageImp, through fillData or the failure view. fillData relies on
 * initView having run first, because it writes into the views that initView looked up. Some state
 * outlives the fragment in preferences: the month of the last automatic gift dialog, and the
 * comma-joined red-tab ids.
 */
package com.qq.reader.module.usercenter.fragment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.usercenter.adapter.PrivilegeLinePagerAdapter;
import com.qq.reader.module.usercenter.adapter.ViewListPagerAdapter;
import com.qq.reader.module.usercenter.model.MedalGroup;
import com.qq.reader.module.usercenter.model.MedalInfo;
import com.qq.reader.module.usercenter.model.PrivilegeTitleInfo;
import com.qq.reader.module.usercenter.model.UserLevel;
import com.qq.reader.module.usercenter.model.UserProfile;
import com.qq.reader.module.usercenter.protocol.UserGradeInfoTask;
import com.qq.reader.module.usercenter.view.IndicatorViewPager;
import com.qq.reader.module.usercenter.view.LevelGiftDialog;
import com.qq.reader.module.usercenter.view.PrivilegeBodyView;
import com.qq.reader.module.usercenter.view.PrivilegeLineView;
import com.qq.reader.module.usercenter.view.UserPrivilegeDialog;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.ScrollerWithDuration;
import com.tencent.util.WeakReferenceHandler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterGrowLevelFragment extends BaseFragment
{
	/**
	 * MAX_LEVEL bounds the level keys "1" to "6" read in setContentViewData. Together with
	 * MAX_STARS, it marks the top state in setHeaderViewData, which swaps the score and gap row
	 * for the total-score row.
	 */
	private static final int MAX_LEVEL = 6; // 完结级别
	private static final int MAX_STARS = 5; // 满星数
	/**
	 * Message codes posted from the network callback. handleMessageImp dispatches on them, either
	 * filling the page or showing the failure view.
	 */
	private static final int MSG_INIT_SUCCESS = 0; // 初始化数据成功
	private static final int MSG_INIT_FIAIED = 1; // 初始化数据失败

	/**
	 * Keys of the grade-info reply, each read once in getDataFromNet. JSON_KEY_GROWLEVEL also
	 * serves as the log tag in setContentViewData.
	 */
	public final static String JSON_KEY_GROWLEVEL = "growlevel";
	public final static String JSON_KEY_VIPSTATUS = "vipStatus";
	public final static String JSON_KEY_POWERLIST = "powerList";
	public final static String JSON_KEY_ISSHOWGIFT = "isShowGift";
	public final static String JSON_KEY_GIFTIMAGE = "giftImage";
	public final static String JSON_KEY_RNAKINFO = "rankInfo";
	public final static String JSON_KEY_REDTIME = "time";
	public final static String JSON_KEY_REDTAB = "redTab";

	private View mRoot; // 根View

	// 头部
	private View mHeaderView; // 头部用户信息
	private ImageView mHeaderLevelImg; // 头部层级icon
	private TextView mHeaderGraderDetail; // 头部用户等级详情
	private TextView mHeaderStarCount; // 头部当前数值
	private TextView mHeaderGapCount; // 距离下个等级的差距
	private TextView mAllCount; // 完结阅读等级
	private LinearLayout mUnReachSixView; // 未达到完结六的展示view
	private ImageView mHeaderQuestionIntro; // 头部等级介绍
	private LinearLayout mReachSixView; // 达到完结六的view
	private ImageView star1, star2, star3, star4, star5;// 星星

	// 中间的礼包
	private ImageView mGiftMothly;

	// 内容
	private View mContentView; // 内容view
	private IndicatorViewPager mTitleViewPager; // title view pager;
	private ViewPager mContentViewPager; // body view pager;
	private UserProfile mUserGrowLevelInfo; // 头部数据

	// 底部
	private View mBottomView; // 底部数据
	private View mDecorateGift; // 装饰礼物
	private View mReadStory;
	private View mRule; // 规则
	private View mOpenMonthly; // 开通会员

	private TextView mBottonVipMonth; // 开通会员 or 续费会员
	private TextView mBottomVipMonthTip; // 会员描述
	private ImageView mBottomRedTip; // 底部礼物的小红点
	private View mLoadingProgress; // loading view
	private View mFailedLayout; // 失败failed
	private View mContent;
	/**
	 * Both values are in dp and pass through DisplayUtils.dp2px. They feed the title line width in
	 * getTitleViewPagerLineWidth and the title pager's side padding, so changing either shifts
	 * both.
	 */
	private int dotWidth = 18; //圆点的宽度
	private int leftMarginWidth = 30;  //左侧到第一个圆点的距离
	/**
	 * Set from the parsed level in setHeaderViewData and read by setDefaultStatus to pick the
	 * starting pages. The default of 1 only matters before the first successful load.
	 */
	private int currentLevel = 1;
	/**
	 * Comma-joined ids built by showDecorateGiftRedtip from the latest reply. The decoration-gift
	 * click passes its pieces as extras and falls back to the preferences copy when this is empty.
	 */
	private String redTabStr = "";
	/**
	 * The title list holds one more view than privilegeInfos, because a blank start view sits at
	 * index 0. Title index therefore equals content index plus one.
	 */
	List<PrivilegeLineView> titleViewList = new ArrayList<PrivilegeLineView>(); // title
	List<View> viewConentList = new ArrayList<View>(); // body

	/**
	 * Holds one MedalGroup per level key found in the reply, in ascending level order. It is
	 * cleared and refilled on each load that parses.
	 */
	private List<MedalGroup> privilegeInfos; // 勋章组合集合

	public int getLayoutResourceId()
	{
		return R.layout.user_center_grade_info_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// A new handler and an empty model are created each time the view is built. onDestroy
		// removes any messages still queued on this handler.
		mHandler = new WeakReferenceHandler(this);
		mUserGrowLevelInfo = new UserProfile();
		privilegeInfos = new ArrayList<MedalGroup>();
		mRoot = inflater.inflate(getLayoutResourceId(), null);
		initView();
		return mRoot;
	}

	@Override
	public void onPreLoad()
	{
	}

	@Override
	public void onLoading()
	{
	}

	@Override
	public void onLoadFinished()
	{
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume, so returning to the page refetches the data and rebuilds both
		// pagers.
		loadData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		// The gift animation repeats forever, so it is ended and cancelled here to stop it driving
		// mGiftMothly after destruction.
		if(animator != null){
			animator.end();
			animator.cancel();
			animator = null;
		}
	}

	private void loadData()
	{
		showLoadingPage();
		getDataFromNet();
	}

	private void initView()
	{
		// Every view lookup below is skipped when there is no root or no activity.
		if (null == mRoot || null == getActivity())
		{
			return;
		}

		// Root children come first because the head, content and bottom lookups search inside
		// mHeaderView, mContentView and mBottomView found there.
		initRootChildView();
		initHeadChildView();
		initContentChildView();
		initBottomChildView();

		initClickListener();
	}

	private void initRootChildView()
	{
		mHeaderView = mRoot.findViewById(R.id.user_grade_header);
		mContentView = mRoot.findViewById(R.id.user_grade_body);
		mBottomView = mRoot.findViewById(R.id.user_grade_bottom);
		mGiftMothly = (ImageView) mRoot.findViewById(R.id.user_grade_gifts);

		mLoadingProgress = mRoot.findViewById(R.id.loading_layout);

		mFailedLayout = mRoot.findViewById(R.id.loading_failed_layout);
		mContent = mRoot.findViewById(R.id.conntent_rl);
	}

	private void initHeadChildView()
	{
		mHeaderLevelImg = (ImageView) mHeaderView.findViewById(R.id.user_grade_level_img);
		TextView detail = (TextView) mHeaderView.findViewById(R.id.user_grade_detail);
		mHeaderGraderDetail = detail;
		// 头部描述
		mHeaderQuestionIntro = (ImageView) mHeaderView.findViewById(R.id.user_grade_intro);
		mHeaderStarCount = (TextView) mHeaderView.findViewById(R.id.user_grade_count);
		mHeaderGapCount = (TextView) mHeaderView.findViewById(R.id.user_grade_gap_count);

		mAllCount = (TextView) mHeaderView.findViewById(R.id.user_grade_all_count);
		mUnReachSixView = (LinearLayout) mHeaderView.findViewById(R.id.user_grade_unreach_six_ll);
		mReachSixView = (LinearLayout) mHeaderView.findViewById(R.id.user_grade_reach_six_ll);

		star1 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star1_img);
		star2 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star2_img);
		star3 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star3_img);
		star4 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star4_img);
		star5 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star5_img);

	}

	private void initContentChildView()
	{
		mTitleViewPager = (IndicatorViewPager) mContentView.findViewById(R.id.user_grade_vp_title);
		mContentViewPager = (ViewPager) mContentView.findViewById(R.id.user_grade_vp_body);
		// Swaps each pager's scroller before the page listeners link the two pagers together.
		setScrollerelocity(mTitleViewPager);
		setScrollerelocity(mContentViewPager);
		setPageChangeListener();
	}

	private void initBottomChildView()
	{
		mDecorateGift = mBottomView.findViewById(R.id.user_grade_gift_rl); // 装饰礼物
		mReadStory = mBottomView.findViewById(R.id.read_story);
		mRule = mBottomView.findViewById(R.id.user_grade_rule_ll); // 规则

		// 开通vip
		mOpenMonthly = mBottomView.findViewById(R.id.user_grade_openmonth_ll);
		mBottonVipMonth = (TextView) mBottomView.findViewById(R.id.user_grade_month_title);
		mBottomRedTip = (ImageView) mBottomView.findViewById(R.id.user_grade_gift_redtip);
	}

	private void initClickListener()
	{
		///点击礼物图标
		mGiftMothly.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					if(getActivity() != null)
					{
						URLCenter.excuteURL(getActivity(), AppConfig3.AppConfigUrl.giftUrl);
					}
					RDM.stat("event_Z136", null, ReaderApplication.getApplicationImp());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				StatProxy.onClick(v);
			}
		});

		/** 点击问号 */
		mHeaderQuestionIntro.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String introUrl = AppConfig3.AppConfigUrl.introUrl;
				try
				{
					if(getActivity() != null)
						URLCenter.excuteURL(getActivity(), introUrl);
					RDM.stat("event_Z129", null, ReaderApplication.getApplicationImp());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				StatProxy.onClick(v);
			}

		});

		/** 点击装饰礼物 */
		mDecorateGift.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// Ids from the current load take precedence; otherwise ids persisted by an earlier
				// load are used. For example, redTabStr "3,7" becomes the extra array ["3","7"].
				if (!TextUtils.isEmpty(redTabStr))
				{
					String[] strArray = redTabStr.split(",");
					if (strArray != null)
					{
						bundle.putStringArray("RANK_DECO_JUMP_EXTRA_KEY", strArray);
					}
				} else
				{
					String redTabs = AppConfig.Prefs.getRedTabs();
					if (!TextUtils.isEmpty(redTabs))
					{
						String[] redTabArray = redTabs.split(",");
						if (redTabArray != null)
						{
							bundle.putStringArray("RANK_DECO_JUMP_EXTRA_KEY", redTabArray);
						}
					}
				}
				// Clicking clears both the red dot and the persisted ids. showDecorateGiftRedtip
				// then shows the dot again only if a later reply carries ids.
				mBottomRedTip.setVisibility(View.INVISIBLE);
				AppConfig.Prefs.setRedTabs("");
				if(getActivity() != null)
					JumpUtil.jumpWithExtras(getActivity(), bundle,null);
				RDM.stat("event_Z135", null, ReaderApplication.getApplicationImp());
				StatProxy.onClick(v);
			}
		});

		// Uses DebouncedClickListener, so the work goes in onDebouncedClick rather than onClick,
		// and no StatProxy click record is made here.
		mReadStory.setOnClickListener(new DebouncedClickListener(){
			@Override
			public void onDebouncedClick(View v){
					try
					{
						URLCenter.excuteURL(getActivity(), AppConfig3.AppConfigUrl.readStoryUrl,null);
						RDM.stat("event_Z127", null, ReaderApplication.getApplicationImp());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
			}
		});
		/** 点击了规则 */
		mRule.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String introUrl = AppConfig3.AppConfigUrl.introUrl;
				try
				{
					if(getActivity() != null)
						URLCenter.excuteURL(getActivity(), introUrl);
					RDM.stat("event_Z133", null, ReaderApplication.getApplicationImp());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				StatProxy.onClick(v);
			}
		});
		/** 开通会员 */
		mOpenMonthly.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(getActivity() != null)
					JumpUtil.goToOpenVip(getActivity(), "by014");
				RDM.stat("event_Z134", null, ReaderApplication.getApplicationImp());
				StatProxy.onClick(v);
			}
		});
		// The failure layout doubles as a retry button: tapping it reruns loadData, which shows
		// the loading view and refetches.
		if (null != mFailedLayout)
		{
			mFailedLayout.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					loadData();
					StatProxy.onClick(v);
				}
			});
		}

		// With no network at setup, the failure view shows at once. The loadData call in onResume
		// still switches to the loading view and tries the request.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext()))
		{
			showFailedPage();
		}
	}

	/**
	 * The reply is parsed in the callback, but the result only reaches the views through a message
	 * on mHandler that handleMessageImp receives.
	 */
	private void getDataFromNet()
	{
		// userId
		long userId = AppConfig.Prefs.getUserId();
		// 用户等级信息协议
		UserGradeInfoTask userTask = new UserGradeInfoTask(userId, new ReaderTaskCallback()
		{

			public void onConnectionRecieveData(ReaderProtocolTask task, String serverResult, long serverTime)
			{
				try
				{
					// A malformed body throws JSONException and posts the failure message. Missing
					// keys do not fail: the opt getters give 0 or an empty string, and the load
					// still counts as a success.
					JSONObject json = new JSONObject(serverResult);
					if (json != null)
					{
						UserProfile userGradeData = new UserProfile();
						UserLevel level = new UserLevel();

						// 层级
						JSONObject growLeveJson = json.optJSONObject(JSON_KEY_GROWLEVEL);
						level.parseFromJson(growLeveJson);

						int vipStatus = json.optInt(JSON_KEY_VIPSTATUS); // 会员状态
						String powerList = json.optString(JSON_KEY_POWERLIST); // 权限列表
						int isShowGift = json.optInt(JSON_KEY_ISSHOWGIFT); // 是否展示礼包
						String giftImage = json.optString(JSON_KEY_GIFTIMAGE); // 礼包图片
						String rankInfo = json.optString(JSON_KEY_RNAKINFO);
						long rankTime = json.optLong(JSON_KEY_REDTIME);
						String redTabs = json.optString(JSON_KEY_REDTAB);

						userGradeData.setLevel(level);

						// Each parsed value goes into UserProfile through these setters, and
						// fillData later reads it back from the same object through the getters
						// of the same fields. A change to either side must keep the two in step.
						userGradeData.setFansCount(vipStatus);
						userGradeData.setAvatarUrl(powerList);
						userGradeData.setFollowCount(isShowGift);
						userGradeData.setDescription(giftImage);
						userGradeData.setName(rankInfo);
						userGradeData.setUserId(rankTime);
						userGradeData.setBadgeName(redTabs);
						// 处理数据
						mHandler.obtainMessage(MSG_INIT_SUCCESS, userGradeData).sendToTarget();
					}
				} catch (JSONException e)
				{
					mHandler.obtainMessage(MSG_INIT_FIAIED, null).sendToTarget();
				}
			}

			// A connection error posts the same failure message as a parse error, so both end in
			// showFailedPage.
			public void onConnectionError(ReaderProtocolTask task, Exception e)
			{
				mHandler.obtainMessage(MSG_INIT_FIAIED, null).sendToTarget();
			}
		});
		TaskScheduler.getInstance().addTask(userTask);
	}

	public boolean isLogin()
	{
		return LoginManager.isLoggedIn();
	}

	private void fillData(Object serverObj)
	{
		// A null object means the fetch failed. A non-null object that is not a UserProfile still
		// shows the content view but fills nothing.
		if (serverObj != null)
		{
			showContentView();
			if (serverObj instanceof UserProfile)
			{
				mUserGrowLevelInfo = (UserProfile) serverObj;
				setRootViewData();
				setHeaderViewData(mUserGrowLevelInfo.getLevel());
				setContentViewData(mUserGrowLevelInfo.getAvatarUrl());
				// Header data goes in before content because setHeaderViewData sets currentLevel,
				// which setDefaultStatus reads during setContentViewData. The bottom section reads
				// vipStatus and the red-tab field.
				setBottomViewData(mUserGrowLevelInfo.getFansCount());
			}
		} else
		// 表示数据获取异常
		{
			showFailedPage();
		}
	}

	/** 根view中数据设置 */
	private void setRootViewData()
	{
		autoGiftMonthlyDialog();
		showAnimationGiftIcon();
	}

	/** 获取月票数据，自动弹框 */
	private void autoGiftMonthlyDialog()
	{
		// The dialog appears at most once per calendar month. It needs the gift flag to equal 1, a
		// non-empty image URL, and a stored yyyyMM that differs from the current one. The month is
		// saved even when no activity was available, so a skipped dialog is not retried that
		// month.
		String yearMonth = AppConfig.Prefs.getGiftMonth();
		String currentYearMonth = getCurrentMonth();
		boolean result = (mUserGrowLevelInfo.getFollowCount() == 1) ? true : false;
		boolean currentResult = yearMonth.equals(currentYearMonth) ? false : true;
		String url = mUserGrowLevelInfo.getDescription();
		if (!TextUtils.isEmpty(url) && result && currentResult)
		{
			if(getActivity() != null)
			{
				LevelGiftDialog dialog = new LevelGiftDialog(getActivity());
				dialog.showAdvImage(url);
				if(dialog!=null && getActivity() != null && !getActivity().isFinishing())
					dialog.show();
			}
			AppConfig.Prefs.setGiftMonth(currentYearMonth);
		}
	}

	/** 头部数据设置 */
	private void setHeaderViewData(UserLevel level)
	{
		// The level number selects the drawable level of the icon and is kept in currentLevel for
		// the pagers.
		mHeaderLevelImg.setImageLevel(level.getLevel());
		currentLevel = level.getLevel();
		// Star n is solid when the star count is at least n. For example, 3 stars makes stars one
		// to three solid and four and five hollow.
		star1.setImageResource(getStarResouceID(level.getStars(), 1));
		star2.setImageResource(getStarResouceID(level.getStars(), 2));
		star3.setImageResource(getStarResouceID(level.getStars(), 3));
		star4.setImageResource(getStarResouceID(level.getStars(), 4));
		star5.setImageResource(getStarResouceID(level.getStars(), 5));
		mHeaderGraderDetail.setText(getTextByLevel(level.getLevel(), level.getStars()));

		// Only level 6 with 5 stars shows the reached view with the total score. Every other state
		// shows the current score and the gap to the next level.
		if (level.getLevel() == MAX_LEVEL && level.getStars() == MAX_STARS)
		{
			mReachSixView.setVisibility(View.VISIBLE);
			mUnReachSixView.setVisibility(View.GONE);
			mAllCount.setText("" + level.getScore());
		} else
		{
			mReachSixView.setVisibility(View.GONE);
			mUnReachSixView.setVisibility(View.VISIBLE);

			mHeaderStarCount.setText("" + level.getScore());
			mHeaderGapCount.setText("" + level.getNextScore());
		}

	}

	/** 内容层级数据设置 */
	private void setContentViewData(String conntentJson)
	{
		// An empty power list hides the privilege section, and the pagers keep whatever a previous
		// load put in them.
		if (TextUtils.isEmpty(conntentJson))
		{
			mContentView.setVisibility(View.GONE);
		} else
		{
			mContentView.setVisibility(View.VISIBLE);
			JSONObject countLeveJson = null;
			try
			{
				countLeveJson = new JSONObject(conntentJson);
				if (countLeveJson != null)
				{
					privilegeInfos.clear();
					// Keys "1" to "6" are probed and missing ones skipped, so a list index need
					// not equal level minus one. For example, keys "1" and "3" give two groups
					// whose total fields are 1 and 3.
					for (int i = 1; i <= MAX_LEVEL; i++)
					{
						JSONArray tempMksJsonArry = countLeveJson.optJSONArray("" + i);
						if (tempMksJsonArry != null)
						{
							MedalGroup groupMark = new MedalGroup();
							List<MedalInfo> tempListMarks = new ArrayList<MedalInfo>();
							groupMark.total = i;

							for (int j = 0; j < tempMksJsonArry.length(); j++)
							{
								JSONObject markJson = tempMksJsonArry.optJSONObject(j);
								if (markJson != null)
								{
									MedalInfo mark = new MedalInfo();
									mark.parseFromJson(markJson);
									tempListMarks.add(mark);
								}
							}

							groupMark.medals = tempListMarks;
							privilegeInfos.add(groupMark);
						}
					}
				}

			} catch (JSONException e)
			{
				// On a parse error the section is hidden, but setViewPagerData below still runs
				// with the current contents of privilegeInfos.
				Logger.e(JSON_KEY_GROWLEVEL, e.getMessage());
				mContentView.setVisibility(View.GONE);
			}

			setViewPagerData();
		}

	}

	/** 设置viewpage数据 */
	private void setViewPagerData()
	{
		setTitleViewPageData();
		setBodyViewPagerData();

		setDefaultStatus();
	}

	/** 默认viewpage的选中状态,currentLevel*/
	private void setDefaultStatus(){
		// Title pages sit one ahead of content pages because of the leading start view. For
		// example, level 3 with six groups selects title 3 of 7 and content 2 of 6. Level 0
		// selects title 1 and leaves the content page unchanged.
		if(mTitleViewPager.getAdapter() == null || mContentViewPager.getAdapter() == null){
			return;
		}
		if(currentLevel == 0){
			mTitleViewPager.setCurrentItem(1);
		}else if(currentLevel > 0 && currentLevel < mTitleViewPager.getAdapter().getCount()){
			mTitleViewPager.setCurrentItem(currentLevel);
		}

		if(currentLevel > 0 && currentLevel <= mContentViewPager.getAdapter().getCount()){
			mContentViewPager.setCurrentItem(currentLevel - 1);
		}
	}

	/** 设置title view page */
	private void setTitleViewPageData()
	{
		if (getActivity() == null)
		{
			return;
		}
		// With no groups the method returns early, leaving the previous adapter and pages in
		// place.
		if (privilegeInfos == null || privilegeInfos.size() <= 0)
			return;
		titleViewList.clear();
		mTitleViewPager.removeAllViews();
		int titleWidth = getTitleViewPagerLineWidth(getActivity());
		// Index -1 builds the leading start view with an empty title and a total of 0. Each group
		// then gets a label from getCountToZh plus "阶", and the last group gets the end status.
		for (int i = -1; i < privilegeInfos.size(); i++)
		{
			PrivilegeLineView ttView = null;
			if (i == -1)
			{
				PrivilegeTitleInfo title = new PrivilegeTitleInfo(-1, "");
				ttView = new PrivilegeLineView(getActivity(), title,titleWidth);
				ttView.setViewStatus(mUserGrowLevelInfo.getLevel().getLevel(), 0);
				ttView.setBeginViewStatus();
			} else
			{
				MedalGroup mark = privilegeInfos.get(i);
				PrivilegeTitleInfo title = new PrivilegeTitleInfo(i, getCountToZh(mark.total) + "阶");
				ttView = new PrivilegeLineView(getActivity(), title,titleWidth);
				ttView.setViewStatus(mUserGrowLevelInfo.getLevel().getLevel(), mark.total);
				// A tap moves the title pager to position plus one and the content pager to
				// position, keeping the one-page offset.
				final int position =i;
				ttView.setIClickListener(new PrivilegeLineView.IClickListener(){
					@Override
					public void onTitleClick() {
						try{
							mTitleViewPager.setCurrentItem(position + 1);
							mContentViewPager.setCurrentItem(position);
						}catch (Exception e){}
					}
				});

				if (i == privilegeInfos.size() - 1)
				{
					ttView.setEndViewStatus();
				}
			}
			if (null != ttView)
			{
				titleViewList.add(ttView);
			}
		}
		PrivilegeLinePagerAdapter pagerAdapter = new PrivilegeLinePagerAdapter(titleViewList);
		mTitleViewPager.setAdapter(pagerAdapter);
		mTitleViewPager.setOffscreenPageLimit(3);

		/**make title  在屏幕中间*/
		int padding;
		// The padding centres the selected title: dp(dotWidth + leftMarginWidth), which is 48 dp,
		// plus one line width on each side.
		if (null != getActivity())
			padding = DisplayUtils.dp2px((float)(dotWidth + leftMarginWidth)) + titleWidth;
		else
			padding = DisplayUtils.dp2px(110);

		mTitleViewPager.setPadding(padding, 0, padding, 0);
	}

	/** 设置body view page */
	private void setBodyViewPagerData()
	{
		if (getActivity() == null)
		{
			return;
		}
		if (privilegeInfos == null || privilegeInfos.size() <= 0)
			return;
		viewConentList.clear();
		mContentViewPager.removeAllViews();
		for (int i = 0; i < privilegeInfos.size(); i++)
		{
			MedalGroup mark = privilegeInfos.get(i);
			// Each body view is built from the user's level and its group. Tapping a medal opens a
			// UserPrivilegeDialog bound to that medal and records a stat.
			PrivilegeBodyView mkBodyView = new PrivilegeBodyView(getActivity(), mUserGrowLevelInfo.getLevel().getLevel(), mark);
			mkBodyView.setOnItemClick(new PrivilegeBodyView.ItemClickListener()
			{
				@Override
				public void onItemClick(View view, int position, MedalInfo mark)
				{
					if(getActivity() != null)
					{
						UserPrivilegeDialog dialog = new UserPrivilegeDialog(getActivity());
						dialog.bindPrivilege(mark);
						if(dialog!=null && getActivity() != null && !getActivity().isFinishing())
							dialog.show();
					}
					RDM.stat("event_Z132", null, ReaderApplication.getApplicationImp());
				}
			});
			viewConentList.add(mkBodyView);
		}
		ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(viewConentList);
		mContentViewPager.setAdapter(pagerAdapter);
		mContentViewPager.setOffscreenPageLimit(3);
	}

	/** 左右移动监听器设置 */
	private void setPageChangeListener()
	{
		mContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			public void onPageSelected(int position)
			{
			}

			// Once the content pager starts settling after a swipe, the title follows its current
			// item plus one. Only this direction is synced by scrolling; title taps move both
			// pagers through onTitleClick.
			public void onPageScrollStateChanged(int state)
			{
				// state: 1 静止到滑动 2 滑动到静止
				if (state == ViewPager.SCROLL_STATE_SETTLING)
				{
					int currentSelectID = mContentViewPager.getCurrentItem() + 1;
					if (currentSelectID >= 0 && currentSelectID < mTitleViewPager.getAdapter().getCount())
					{
						mTitleViewPager.setCurrentItem(currentSelectID);
					}

				}
			}
		});
		mTitleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			public void onPageSelected(int position)
			{
				// Index i counts the start view at 0, matching title positions. The selected title
				// gets the larger text size, and its background depends on isArrived; every other
				// title gets the smaller size and the unselected background.
				for (int i = 0; i < titleViewList.size(); i++)
				{
					PrivilegeLineView view = titleViewList.get(i);
					TextView titleTv = (TextView) view.getmTitleView();
					if (null == titleTv)
					{
						continue;
					}
					if (position == i)
					{
						if (view.isArrived())
						{
							titleTv.setBackgroundResource(R.drawable.round_privlege_title_arrive_sel_bg);
						} else
						{
							titleTv.setBackgroundResource(R.drawable.round_privlege_title_unarrive_sel_bg);
						}
						titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_2));
					} else
					{
						titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_1));
						if (view.isArrived())
						{
							titleTv.setBackgroundResource(R.drawable.round_privlege_title_arrive_bg);
						} else
						{
							titleTv.setBackgroundResource(R.drawable.round_privlege_title_unarrive_bg);
						}
					}
				}
			}

			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	/** 设置滚动速度相同 */
	private void setScrollerelocity(ViewPager currenViewPager)
	{
		// Reflection replaces ViewPager's private mScroller field with a ScrollerWithDuration. If
		// the field is absent, the exception is printed and the pager keeps its default scroller.
		try
		{
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ScrollerWithDuration scroller = new ScrollerWithDuration(currenViewPager.getContext(), null);
			mScroller.set(currenViewPager, scroller);
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

	}

	/** 底部数据设置 */
	private void setBottomViewData(int vipSatus)
	{
		String monthTitleTemp = "开通会员";
		String monthTipTemp = "";

		// vipStatus 0 shows "开通会员" with an empty tip word; any other value shows "续费会员" with the
		// tip word "中".
		if (vipSatus == 0) // 开通vip
		{
			monthTitleTemp = "开通会员";
			monthTipTemp = "";
		} else
		{
			monthTitleTemp = "续费会员";
			monthTipTemp = "中";
		}
		mBottonVipMonth.setText(monthTitleTemp);
		if (mBottomVipMonthTip != null)
			mBottomVipMonthTip.setText(getApplicationContext().getString(R.string.user_center_grow_rule_detail, monthTipTemp)); // 会员规则说明
		showDecorateGiftRedtip(); // 礼物
	}

	/** 显示装饰礼物的小红点 */
	private void showDecorateGiftRedtip()
	{

		// The red-tab field carries the raw redTabs JSON array text, and the literal "null" is
		// treated as empty. For example, "[3,7]" yields redTabStr "3,7", and a non-numeric entry
		// becomes 0 through optInt.
		String redTabJson = mUserGrowLevelInfo.getBadgeName();
		redTabStr = "";
		if (!TextUtils.isEmpty(redTabJson) && !"null".equalsIgnoreCase(redTabJson))
		{
			try
			{
				JSONArray redTabs = new JSONArray(redTabJson);
				if (redTabs != null)
				{
					for (int i = 0; i < redTabs.length(); i++)
					{
						if (i == redTabs.length() - 1)
						{
							redTabStr += redTabs.optInt(i);
						} else
						{
							redTabStr += redTabs.optInt(i) + ",";
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		// The dot shows when this reply has ids or preferences still hold ids from an earlier,
		// unclicked load. New ids overwrite the stored ones, and the reply's time value is stored
		// as the red time on every call.
		boolean isGiftClick = false;
		if (!TextUtils.isEmpty(AppConfig.Prefs.getRedTabs()))
		{
			isGiftClick = true;
		} else
		{
			isGiftClick = false;
		}
		if (TextUtils.isEmpty(redTabStr) && !isGiftClick)
		{
			mBottomRedTip.setVisibility(View.INVISIBLE);
		} else
		{
			mBottomRedTip.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(redTabStr))
			{
				AppConfig.Prefs.setRedTabs(redTabStr);
			}
		}

		AppConfig.Prefs.setRedTime(mUserGrowLevelInfo.getUserId());
	}

	/** 根据等级的级别获取对应的文案 */
	private String getTextByLevel(int topLevel, int starLevel)
	{
		// Example: (2, 3) gives "二阶三星". getCountToZh returns "" outside 1 to 6, so level 0 yields
		// just "阶" followed by the star part.
		String topStr = getCountToZh(topLevel);
		String starStr = getCountToZh(starLevel);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(topStr).append("阶").append(starStr).append("星");
		return stringBuilder.toString();
	}

	/** 获取当前星星所处的图片资源id */
	private int getStarResouceID(int starLevel, int curStarLevel)
	{
		if (starLevel >= curStarLevel)
		{
			return R.drawable.star_solid;
		} else
		{
			return R.drawable.star_hollow;
		}

	}

	// 处理数据
	protected boolean handleMessageImp(Message msg)
	{
		// Any exception thrown while filling the page is swallowed here, and the base class still
		// receives the message.
		try
		{
		switch (msg.what)
		{
		case MSG_INIT_SUCCESS:
		{
			Object obj = msg.obj;
			fillData(obj);
			break;
		}
		case MSG_INIT_FIAIED:
		{
			showFailedPage();
			break;
		}

		}
		return super.handleMessageImp(msg);
		}catch (Exception e){
			return super.handleMessageImp(msg);
		}
	}

	/** 展示默认界面 */
	private void showLoadingPage()
	{
		// Exactly one of three regions is visible in each state. Loading keeps the content
		// INVISIBLE, while the failure state makes it GONE.
		mLoadingProgress.setVisibility(View.VISIBLE);
		mFailedLayout.setVisibility(View.GONE);
		mContent.setVisibility(View.INVISIBLE);
	}

	private void showContentView()
	{
		mLoadingProgress.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.GONE);
		mContent.setVisibility(View.VISIBLE);
	}

	/** 展示数据获取失败 */
	private void showFailedPage()
	{
		mLoadingProgress.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.GONE);
	}

	/** 根据数字转化成对应的汉字 */
	private String getCountToZh(int count)
	{
		String zhString = "";
		switch (count)
		{
		case 1:
			zhString = "一";
			break;
		case 2:
			zhString = "二";
			break;
		case 3:
			zhString = "三";
			break;
		case 4:
			zhString = "四";
			break;
		case 5:
			zhString = "五";
			break;
		case 6:
			zhString = "六";
			break;
		}
		return zhString;
	}

	private String getCurrentMonth()
	{
		// The yyyyMM text is compared with the month stored by autoGiftMonthlyDialog.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.CHINA);
		Date date = new Date();
		return format.format(date);
	}

	/**
	 * 获取中间title的时候linelayout的宽度
	 * @param context
	 * @return 中间view的宽度
	 */
	public int getTitleViewPagerLineWidth(Context context)
	{
		// Width is the screen minus dp2px(2·18 + 2·30 + 8 = 104 dp), divided by 4 and rounded up.
		// For example, a 1080 px screen at 3x density gives (1080 − 312) / 4 = 192 px. A result of
		// 0, or any exception, falls back to 70 dp.
		int dotEdgeWidth = 2 * dotWidth;
		int vpPadingleftWidth = 2 *leftMarginWidth;
		int outValue =8;
		int lineWidth = 0;
		try
		{
			int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			outValue = DisplayUtils.dp2px((float)(dotEdgeWidth + vpPadingleftWidth + outValue));
			int remainWidth = (screenWidth - outValue) % 4;

			lineWidth = (screenWidth - outValue) / 4;
			if (remainWidth != 0)
			{
				lineWidth += 1;
			}

			if(lineWidth == 0){
				lineWidth = DisplayUtils.dp2px(70);
			}

		} catch (Exception e)
		{
			lineWidth = DisplayUtils.dp2px(70);
		}
		if(lineWidth == 0){
			lineWidth = DisplayUtils.dp2px(70);
		}
		return lineWidth;
	}
	ObjectAnimator animator;
	private float offSetAni = 20;
	/**
	 * Each 4000 ms cycle begins with a pulse: scale rises to 1.2 at 96 ms and returns to 1 by 200
	 * ms. Rotation swings to ±offSetAni·scale (±20° when scale is 1) every 32 ms and settles at 0
	 * by 144 ms. The view then stays still for the rest of the cycle.
	 */
	public ObjectAnimator RotateAni(View view,float scale) {
		ObjectAnimator scaleAni = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofKeyframe(View.SCALE_X,
						Keyframe.ofFloat(0, 1),
						Keyframe.ofFloat(0.024f, 1.2f),
						Keyframe.ofFloat(0.05f, 1),
						Keyframe.ofFloat(1, 1)),
				PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
						Keyframe.ofFloat(0, 1),
						Keyframe.ofFloat(0.024f, 1.2f),
						Keyframe.ofFloat(0.05f, 1),
						Keyframe.ofFloat(1, 1)),
				PropertyValuesHolder.ofKeyframe(View.ROTATION,
						Keyframe.ofFloat(0, 0),
						Keyframe.ofFloat(0.008f, offSetAni* scale),
						Keyframe.ofFloat(0.016f, -offSetAni * scale),
						Keyframe.ofFloat(0.024f, offSetAni * scale),
						Keyframe.ofFloat(0.032f, -offSetAni * scale),
						Keyframe.ofFloat(0.036f, 0),
						Keyframe.ofFloat(0.5f, 0),
						Keyframe.ofFloat(1, 0)
				)
		);
		scaleAni.setDuration(4000);
		return scaleAni;
	}
	private void showAnimationGiftIcon(){
		// Ending and cancelling the previous animator before building a new one keeps reloads from
		// stacking animations on the gift icon.
		if(animator != null){
			animator.end();
			animator.cancel();
		}
		animator = RotateAni(mGiftMothly, 1);
		// The first run waits 1500 ms, and a repeat count of -1 is ValueAnimator.INFINITE, so the
		// animation runs until onDestroy cancels it.
		animator.setStartDelay(1500);
		animator.setRepeatCount(-1);
		animator.start();
	}
}
