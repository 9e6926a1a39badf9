/*
 * Builds and drives the signed-in user's profile screen: a collapsing header with avatar, name,
 * signature, membership panel and reading stats above a list of native-page cards. A presenter
 * creates the page, fetches data and calls back through the view contract. showUsercenterData
 * parses the server JSON into fields, and attachView copies those fields into the header views.
 * When no server data has arrived yet, attachView reads cached values from the login account
 * instead. Header background images load asynchronously and fade over the current drawable. Scroll
 * position of the sticky layout drives title-bar alpha and status-bar mode, and resume/pause
 * toggle ad refresh, world-news registration and the status-bar mode.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.widget.RankLevelViewWithStar;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.adapter.NativePageAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AdBarCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.bookstore.qnative.model.TitlerControlModel;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.UserCenterPage;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.profile.UserCenterContract;
import com.qq.reader.module.profile.UserCenterPresenter;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.strategy.DefaultWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.dialog.AdvDialogManager;
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate;
import com.qq.reader.view.sticky.OnFlingOverListener;
import com.qq.reader.view.sticky.OnScrollChangedListener;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.qq.reader.widget.kol.KOLLayout;
import com.tencent.theme.SkinnableActivityProcesser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the presenter's view, as a listener for swipe-refresh gestures and raw touch dispatch,
 * as a receiver of generic event bundles through doFunction, and as the world-news provider
 * registered while resumed.
 */
public class UserCenterFragment extends ReaderBaseFragment implements SwipeRefreshLayout.OnSwipeListener, SwipeRefreshLayout.OnDispatchEventListener, UserCenterContract.UserCenterView, EventListener, WorldNewsProvider {

    /**
     * Static, so it is shared by every instance; the last parsed page decides it, and the static
     * getUserType reads it for statistics.
     */
    private static boolean isAuthor = false;
    /**
     * Tag stored on outFrame while it shows the built-in background; updateHeaderBg compares
     * against it to tell a custom background from the default.
     */
    private static final String USERBG_DEFAULT_TAG = "default";

    /**
     * Days left before a rename is allowed, taken from the server and handed to the profile editor
     * as the name-lock days.
     */
    private int renameRemainDay;
    /**
     * Avatar review status from the server, forwarded to the editor as the avatar state.
     */
    private int checkStatus;

    /**
     * Avatar URL that is passed to the editor; falls back to the login account's avatar when the
     * server sends none.
     */
    private String checkingUserIcon;
    private String mAvatarDecoUrl;
    /**
     * Raw string handed as-is to KOLLayout.setData, and only when it is non-empty.
     */
    private String mKols;

    private int mVipLevel;
    /**
     * 0 shows the male icon, 1 the female icon, and any other value hides the icon; also appended
     * as the index parameter of the monthly page URL.
     */
    private int mGender;
    /**
     * Drawn as a rank badge only when greater than zero.
     */
    private int mGrowLevel;

    private String readBookNum;
    private String mReadTime;
    private String mPraiseNum;
    private String mSign;
    private String mUserNickName;

    private String mUserIconUrl;

    private String mMonthAdtext;
    private int monthState;
    private String mMonthEndTime;
    private String mMonthTitle;
    private String mButtonName;
    private String mAdurl;
    private int adid;
    /**
     * Used to build mCardStatInfo after each successful parse.
     */
    private int position;//高大上统计参数

    /**
     * Together with a non-empty mMonthAdtext, decides whether the privilege line shows the ad
     * label and reports ad exposure.
     */
    private boolean hasAd = false;
    /**
     * Set to true once JSON has been parsed; after that attachView keeps the parsed values instead
     * of reloading month state, grow level and read time from the login account.
     */
    private boolean dataFromJson = false;

    /**
     * Read from the arguments in init.
     */
    private String mUserId;
    /**
     * The fragment's arguments Bundle; IOnResume writes the current login identity into it, and
     * the presenter builds the default page from it.
     */
    private Bundle enterBundle;
    private String userCenterBg;
    /**
     * True while the status bar is in dark mode; starts true and flips only in changeTopBarUI when
     * the scroll progress crosses 0.5, so resume and pause only touch the status bar while it is
     * set.
     */
    private boolean isDarkMode=true;

    private static final int DATA_STATE_INVALID = 1000;
    private static final int DATA_STATE_VALID = 1001;
    /**
     * Starts invalid; only a full parse in showUsercenterData sets it valid, and a parse exception
     * or setInvalidData resets it.
     */
    private int mDataState = DATA_STATE_INVALID;
    /**
     * Absolute time in milliseconds; the initial -1 is never above the current time, so isExpired
     * reports true until setExpiredTime runs.
     */
    private long mExpiredTime = -1l;
    protected ListView mCardListView;
    protected NativePageAdapter mAdapter;
    protected String nickName;
    private UserCenterContract.Presenter mPresenter;

    private View mRootView;
    private ImageView mTitleBgView;
    private TextView mTitleView;
    /**
     * The title bar background starts in the start color; refreshTitleBarVisiable switches it to
     * the end color and fades it in with alpha.
     */
    private int mTitleBarStartColor;
    private int mTitleBarEndColor;
    /**
     * Text colors swapped by changeTopBarUI at the 0.5 scroll threshold.
     */
    private int mTitletextStartColor;
    private int mTitletextEndColor;
    private View headerView;
    private ScrollableLayout mScrollLayout;
    private View mTitleBarLineView;
    /**
     * The pull-to-refresh container; its swipe callbacks lock and release header collapse in the
     * sticky layout.
     */
    private SwipeRefreshLayout mPullToRefreshView;
    ImageView mNightModeBtn;
    ImageView mSettingBtn;

    /**
     * Header background image view; its tag records which background it shows, either the default
     * tag or a loaded URL.
     */
    private ImageView outFrame;
    private ImageView mUserIcon;
    private ImageView mUserSex;
    private ImageView mMonthIv;
    private ImageView img_avatar_deco = (ImageView) ViewHolderUtils.findCachedView(mRootView, R.id.img_avatar_deco);
    private RankLevelViewWithStar img_rank_level;
    private TextView mVipLevelTv;
    private TextView mReadTimeTv;
    private TextView readBookCountTV;
    private TextView mUserNameTv;
    private TextView mPraiseNumTv;
    private TextView mSignTv;
    private TextView unloginTip;
    private KOLLayout kolLayout;
    private View userArea;
    private View readTimeView;
    private View vipArea;
    private TextView privilegeTv;
    private TextView vip_end_date;
    private Button openVipBtn;
    private TextView openViptipTv;
    private ImageView crownIv;
    ImageView settingBtnRedDot;

    private ClassStatInfo mCardStatInfo;//高大上 统计

    /**
     * Created once per fragment by doGaussTransformation and recycled in onDestroy.
     */
    private Bitmap mGaussBitmap = null;//高斯模糊产生的bitmap
    /**
     * Returned unchanged by getSupportDialogOrder.
     */
    private int[] supportDialogOrder = {4, 8, 64, 1, 16, 2};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter has to exist before onCreateView, because loadAndshowDefault calls it
        // directly.
        super.onCreate(savedInstanceState);
        mPresenter = new UserCenterPresenter(this);
        // Matched by mPresenter.onHide in onDestroy.
        mPresenter.onShow();
    }

    @Override
    protected SkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new SkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }

            }
        };
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // Exceptions here are swallowed on purpose, for example when getArguments returned no
        // Bundle, so the rest of resume still runs.
        try {
            if (LoginManager.getLoginState() != null) {
                enterBundle.putString("userId", LoginManager.getLoginState().getUserId());
                enterBundle.putString("userNickName", LoginManager.getLoginState().getNickName());
                enterBundle.putString("userIconUrl", LoginManager.getLoginState().getAvatarUrl());
            }
        } catch (Exception e) {
        }
        if (mPresenter != null) {
            mPresenter.refreshView();
        }
        // Only switches to a dark status bar when the title bar has not been scrolled past half,
        // which keeps the mode in line with changeTopBarUI.
        if (isDarkMode) {
            ScreenModeUtils.setStatusBarDarkMode(getActivity());
        }
        // Message 1 is handled in handleMessageImp after 1.5 seconds; it requests ads and the
        // medal popup only if the network is up.
        mHandler.sendEmptyMessageDelayed(1, 1500);
        StatReporter.reportShown("pn_mine",getUserType(),null);
        if (mNightModeBtn != null) {
            mNightModeBtn.setImageResource(((AppConfig.ThemeConfig)null).nightMode?R.drawable.profile_day_icon : R.drawable.profile_night_icon);
        }
        // Posting defers the tab dialog until after the current resume work and layout pass have
        // finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show4TabDialog();
            }
        });

        // Ad refresh for slot 4 is enabled only while resumed; IOnPause turns it off again.
        AdvManager.setAdvRefreshEnabled(4, true);

        // Registered only between resume and pause, so world-news popups can target this page only
        // while it is visible.
        WorldNewsController.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.host_user_center_page_layout, null);
        enterBundle = getArguments();
        init();
        loadAndshowDefault();
        return mRootView;
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        if (isDarkMode) {
            ScreenModeUtils.setStatusBarLightMode(getActivity());
        }
        AdvManager.setAdvRefreshEnabled(4, false);

        WorldNewsController.getInstance().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the static ad-banner timer while the fragment is not visible.
        AdBarCard.stopTimer();
    }

    @Override
    public void loadAndshowDefault() {
        if (mAdapter == null) {
            mAdapter = new NativePageAdapter(getActivity());
        }
        BaseNativePage defaultPage = mPresenter.createPage(enterBundle);
        mAdapter.setPage(defaultPage);
        mAdapter.initCards();
        mCardListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPresenter.showUserCenter();
        setDefaultHeaderBG(false);
    }

    @Override
    public void showSettingRedTip(boolean isShow) {
        if (isShow) {
            settingBtnRedDot.setVisibility(View.VISIBLE);

        } else {
            settingBtnRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void reFreshAdv() {
        if (mAdapter != null) {
            mAdapter.refreshAdv();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUsercenterData(UserCenterPage page) {

        if (page != null) {
            try {
                if (page.personal != null) {
                    JSONObject userInfo = page.personal.optJSONObject("userInfo");
                    mVipLevel = userInfo.optInt("vipLevel");
                    userCenterBg = userInfo.optString("background");
                    isAuthor = userInfo.optInt("isAuthor") == 1;
                    monthState = userInfo.optInt("monthStatus");
                    mGrowLevel = userInfo.optInt("normalUserLevel");
                    readBookNum = userInfo.optString("readBook");
                    mReadTime = userInfo.optString("readTime");
                    mPraiseNum = userInfo.optString("agree");
                    mSign = userInfo.optString("sign");
                    mGender = userInfo.optInt("sex");
                    int bindMobile = userInfo.optInt("bindMobile");

                    mAvatarDecoUrl = userInfo.optString("gift");
                    mKols = userInfo.optString("kols");
                    checkingUserIcon = userInfo.optString("checkingUserIcon");
                    // With no avatar pending review, the editor gets the account's current avatar
                    // instead.
                    if (TextUtils.isEmpty(checkingUserIcon)) {
                        checkingUserIcon = LoginManager.getLoginState().getAvatarUrl();
                    }
                    checkStatus = userInfo.optInt("checkStatus");
                    renameRemainDay = userInfo.optInt("renameRemainDay");
                    JSONObject monthUser = page.personal.optJSONObject("monthUser");
                    hasAd = monthUser.optInt("isHaveAd") == 1;
                    mMonthAdtext = monthUser.optString("label");
                    position = monthUser.optInt("position");
                    adid = monthUser.optInt("adid");
                    mMonthTitle = monthUser.optString("title");
                    mButtonName = monthUser.optString("buttonName");
                    mAdurl = monthUser.optString("adQurl");
                    mMonthEndTime = monthUser.optString("endTime");

                    dataFromJson = true;//表示已经解析完Json了
                    // Month status and grow level are written back to the login account, so a
                    // later attachView without JSON shows the same values.
                    if (LoginManager.isLoggedIn()) {
                        LoginUser loginUser = LoginManager.getLoginState();
                        loginUser.setMonthStatus(ReaderApplication.getApplicationImp(), monthState);
                        loginUser.setGrowLevel(mGrowLevel);
                    }
                    // The bind-mobile flag from the server is persisted in app preferences.
                    AppConfig.AppConfigPrefs.setBindMobileStatus(bindMobile);
                    mCardStatInfo = new ClassStatInfo(String.valueOf(position));

                    // Set only after every field above has been read, so isDataReady never reports
                    // a half-parsed page.
                    mDataState = DATA_STATE_VALID;
                }
                // Called even when personal is null, so logged-in or logged-out state is refreshed
                // from cached values.
                attachView();

            } catch (Exception e) {
                mDataState = DATA_STATE_INVALID;
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void onReceiveNewUserInfo(UserEditorInfo info) {

        boolean isChanged = false;
        try {

            if (info != null) {
                if (!String.valueOf(mSign).equals(info.getSignature())) {
                    String sign = info.getSignature();
                    mSign = sign;
                    // An empty signature shows the placeholder string, still followed by the arrow
                    // icon from addTailIcon.
                    if (TextUtils.isEmpty(sign)) {
                        sign = ReaderApplication.getApplicationImp().getString(R.string.user_center_none_signature);
                    }
                    TextView sin_tv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_sign);
                    if (sin_tv != null) sin_tv.setText(addTailIcon(sign));
                    isChanged = true;
                }

                // The nickname shown comes from the login account, not from info; info is only
                // used to detect the difference.
                if (!String.valueOf(LoginManager.getLoginState().getNickName()).equals(info.getNickName())) {
                    TextView user_name_tv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_username_tv);
                    if (!TextUtils.isEmpty(LoginManager.getLoginState().getNickName()))
                        user_name_tv.setText(LoginManager.getLoginState().getNickName());
                    isChanged = true;
                }
                if (isChanged) {
                    try {
                        mPresenter.resaveUserCard(mSign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Lets callers tell a parsed server page apart from a default one.
     */
    public boolean isDataReady() {
        //如果API数据还没解析完，只reload Guide Card 防止任何数据都没有的情况
        return mDataState == DATA_STATE_VALID;
    }

    public void setInvalidData() {
        mDataState = DATA_STATE_INVALID;
    }

    /**
     * Back on this tab is consumed, and it records statistics and switches the host activity to
     * the bookshelf tab instead of leaving; the host must be a MainActivity. Other keys return
     * false so the activity handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommStat.record(106, 2);
            RDM.stat("event_C107", null, getContext());
            StatisticsManager.getInstance().report("event_C107", null);
            if (this.getActivity() != null) {
                ((MainActivity)this.getActivity()).switchTab("bookstand_tab");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode,resultCode,data);
        }
    }


    @Override
    public void clearData() {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showData(UserCenterPage page, boolean isShowHeader) {
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing(false);
        }
        updateHeaderBg(page, isShowHeader);
        notifyData(page);
    }


    /**
     * 通知界面刷新数据，不需要再去取
     */
    @Override
    public void notifyData() {
        // Redraws the current cards without fetching anything new.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 新数据加载完毕
     */
    @Override
    public void notifyData(BaseNativePage page) {
        onUpdateEnd();
        if (mAdapter != null) {
            mAdapter.setPage(page);
            // 将用户信息卡片标记为数据失效
            if (page != null) {
                List<BaseCard> cards = page.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    BaseCard card = cards.get(i);
                    if (card instanceof HostUserCenterInfoCard) {
                        card.setInvalidData();
                        break;
                    }
                }
            }

            if (!mAdapter.isCardListEmpty() && mCardListView.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                mCardListView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * 结束刷新
     */
    public void onUpdateEnd() {
        // Also records a statistics event each time a refresh ends, even if the spinner was
        // already stopped.
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing(false);
        }

        CommStat.record(53, 2);
    }

    /**
     * A failed load falls back to the default header. A success that arrives after logout is
     * dropped, so the default background stays. Only a resource of type GlideBitmapDrawable is shown. If the frame
     * has no drawable yet, the fade starts from a snapshot of its drawing cache. The tag becomes
     * the URL, which updateHeaderBg uses to tell a custom background from the default.
     */
    private void loadCustomHeaderBg(final String imageUrl, final boolean isAnimation) {
        ImageLoader.getInstance(this).displayImage(imageUrl, new SimpleTarget() {
            @Override
            public void onLoadFailed(Exception e, Drawable drawable) {
                setDefaultHeaderBG(false);
            }

            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {


                // Guard against a late result: loading is asynchronous, and a logout while it runs
                // must not bring the old user's background back.
                if (!LoginManager.isLoggedIn()) {
                    return;
                }

                try {

                    if (outFrame != null && resource instanceof GlideBitmapDrawable) {
                        final GlideBitmapDrawable bitmapDrawable = (GlideBitmapDrawable) resource;

                        if (isAnimation) {
                            //和默认背景渐变淡入
                            if (outFrame.getDrawable() == null) {
                                // With nothing drawn yet, the first transition layer is a bitmap
                                // taken from outFrame's drawing cache.
                                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new BitmapDrawable(outFrame.getDrawingCache()), bitmapDrawable});
                                outFrame.setImageDrawable(transitionDrawable);
                                transitionDrawable.startTransition(600);
                            } else {
                                // The current drawable, which may itself be an earlier
                                // TransitionDrawable, becomes the first layer and cross-fades to
                                // the new bitmap over 600 ms.
                                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{outFrame.getDrawable(), bitmapDrawable});
                                outFrame.setImageDrawable(transitionDrawable);
                                transitionDrawable.startTransition(600);
                            }
                        } else {
                            outFrame.setImageDrawable(bitmapDrawable);
                        }
                        outFrame.setTag(imageUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.usercenter_bg));
    }

    /**
     * The blur is computed once per fragment and reused for later loads, whatever their URL;
     * onDestroy recycles it. Success is dropped after logout, and only a resource of type GlideBitmapDrawable is
     * handled. The mask view is shown before the blurred image fades in over 1200 ms.
     */
    private void doGaussTransformation(final String imageUrl, final boolean isAnimation) {
        ImageLoader.getInstance(this).displayImage(imageUrl, new SimpleTarget() {
            @Override
            public void onLoadFailed(Exception e, Drawable drawable) {
                setDefaultHeaderBG(false);
            }

            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {


                if (!LoginManager.isLoggedIn()) {
                    return;
                }
                try {
                    final GlideBitmapDrawable bitmapDrawable ;
                    final BitmapDrawable drawable;
                    if (resource instanceof GlideBitmapDrawable) {
                        bitmapDrawable = (GlideBitmapDrawable) resource;
                        if (mGaussBitmap == null) {
                            // Only the first loaded bitmap is ever blurred; later results reuse
                            // mGaussBitmap.
                            mGaussBitmap = DisplayUtils.gaussBlur(bitmapDrawable.getBitmap(), -1, false);
                        }
                        drawable = new BitmapDrawable(getResources(), mGaussBitmap);
                        // The mask is made visible before outFrame is checked, so it appears even
                        // when there is no frame to draw into. This path never sets outFrame's
                        // tag, so updateHeaderBg still sees the previous tag.
                        mRootView.findViewById(R.id.out_frame_mask).setVisibility(View.VISIBLE);
                        if (outFrame != null) {

                            if (isAnimation) {
                                //和默认背景渐变
                                if (outFrame.getDrawable() == null) {
                                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new BitmapDrawable(outFrame.getDrawingCache()), drawable});
                                    outFrame.setImageDrawable(transitionDrawable);
                                    transitionDrawable.startTransition(1200);
                                } else {
                                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{outFrame.getDrawable(), drawable});
                                    outFrame.setImageDrawable(transitionDrawable);
                                    transitionDrawable.startTransition(1200);
                                }
                            } else {
                                outFrame.setImageDrawable(drawable);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.usercenter_bg));
    }

    /**
     * Chooses the header background from login state and the page. When logged in with a
     * UserCenterPage that carries a URL, the URL is loaded with a fade. With no URL, the frame
     * fades back to the default only if the tag is a string other than the default tag, that is, a
     * custom URL is showing. For example, tag "default" or null leaves it alone. When logged out,
     * the default is set at once. Logged in with another page type, nothing changes.
     */
    private void updateHeaderBg(BaseNativePage page, boolean isAnimation) {
        if (LoginManager.isLoggedIn()) {
            if (page != null && page instanceof UserCenterPage) {
                String backgroundUrl = ((UserCenterPage) page).background;
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    //如果有新的自定义背景
                    loadCustomHeaderBg(backgroundUrl, true);
                } else {
                    //没有URL的情况下
                    Object tag = outFrame.getTag();
                    if (tag instanceof String && !TextUtils.equals((String) tag, USERBG_DEFAULT_TAG)) {
                        setDefaultHeaderBG(true);
                    }
                }
            }
        } else {
            setDefaultHeaderBG(false);
        }
    }

    /**
     * Does nothing if init has not found outFrame. With animation and an existing drawable, the
     * old image fades into the default over 600 ms. Otherwise the resource is set directly. Every
     * path that reaches the frame tags it as default.
     */
    private void setDefaultHeaderBG(boolean isAnimation) {

        if (outFrame != null) {
            if (isAnimation) {
                Drawable oldDrawable = outFrame.getDrawable();
                Resources res = ReaderApplication.getApplicationImp().getResources();
                Drawable defaultHeaderBg = res.getDrawable(R.drawable.usercenter_bg);
                if (oldDrawable != null) {
                    TransitionDrawable tDrawable = new TransitionDrawable(new Drawable[]{oldDrawable, defaultHeaderBg});
                    outFrame.setImageDrawable(tDrawable);
                    tDrawable.startTransition(600);
                } else {
                    outFrame.setImageResource(R.drawable.usercenter_bg);
                }
            } else {
                outFrame.setImageResource(R.drawable.usercenter_bg);
            }
            outFrame.setTag(USERBG_DEFAULT_TAG);
        }
    }

    /**
     * Finds and configures every view, and must run after mRootView is inflated and enterBundle is
     * set.
     */
    public void init() {

        //颜色值初始化
        mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        // The title bar starts in this color and only changes to the end color once scrolling
        // begins.
        mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.title_bg);
        mTitletextStartColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_mytab_scroll_title_text_start_color);
        mTitletextEndColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_mytab_scroll_title_text_end_color);
        mTitleBgView = mRootView.findViewById(R.id.titleImageBg);
        mTitleView = mRootView.findViewById(R.id.title);
        Typeface type = DisplayUtils.getTypeface("99", true);
        mTitleView.setTypeface(type);
        mCardListView = mRootView.findViewById(R.id.user_center_list);

        mPullToRefreshView = mRootView.findViewById(R.id.detail_pull_down_list);
        mPullToRefreshView.setBackgroundColor(getResources().getColor(R.color.user_swipe_color));
        // The refresh banner is padded by the host activity's main tab height.
        mPullToRefreshView.setmBannerPaddingTop(getFromActivity().getResources().getDimensionPixelSize(R.dimen.main_tab_height));
        mPullToRefreshView.setDispatchEventListener(this);
        mPullToRefreshView.setOnSwipeListener(this);

        mScrollLayout = mRootView.findViewById(R.id.usercenter_scrolllayout);
        headerView = mRootView.findViewById(R.id.usercenter_headerview);


        mSettingBtn = mRootView.findViewById(R.id.setting_btn);
        //底部线条
        mTitleBarLineView = mRootView.findViewById(R.id.title_bar_line);
        //红点
        settingBtnRedDot = mRootView.findViewById(R.id.profile_bottombar_setting_tip);
        mSettingBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Debounced so a double tap starts the settings screen only once, and it is
                // skipped while the host activity is finishing.
                if (!UserCenterFragment.this.getActivity().isFinishing()) {
                    Intent intent = new Intent();
                    intent.setClass(UserCenterFragment.this.getActivity(), ProfileSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    UserCenterFragment.this.getActivity().startActivity(intent);
                    StatReporter.reportClicked("pn_mine",getUserType(),"seting",null,null,null);
                }
            }
        });

        // The icon shows the mode a tap will switch to: the day icon while night mode is on.
        mNightModeBtn = (ImageView) mRootView.findViewById(R.id.nightmode_btn);
        mNightModeBtn.setImageResource(((AppConfig.ThemeConfig)null).nightMode?R.drawable.profile_day_icon : R.drawable.profile_night_icon);
        mNightModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: nightmode flips and saves the flag first, then showNightMode
                // redraws the icon from the new value.
                nightmode();
                showNightMode();
                StatReporter.reportClicked("pn_mine",getUserType(),"model",null,null,null);
                StatProxy.onClick(v);
            }
        });

        // Asks the presenter to reload and hides the spinner right away; showData and onUpdateEnd
        // also clear it when data arrives.
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshView();
                mPullToRefreshView.setRefreshing(false);
            }
        });
        // Every scroll step of the sticky header recomputes title-bar alpha and status-bar mode.
        mScrollLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int currentY, int maxY, int dy) {
                refreshTitleBarVisiable(currentY, maxY, dy);
            }
        });
        // The sticky layout asks the card list whether it can still scroll in a direction, which
        // decides whether a drag moves the header or the list.
        mScrollLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return mCardListView.canScrollVertically(direction);
            }
        });
        // Fling distance left over when the header reaches its limit is passed on to the list as a
        // smooth scroll.
        mScrollLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                mCardListView.smoothScrollBy(0, y);
            }
        });

        TitlerControlModel controlModel = new TitlerControlModel();
        controlModel.mode = TitlerControlModel.POSITION_Y_MODE;
        controlModel.startPosition = 0;
        controlModel.startY = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.author_page_header_icon_margin_top);

        // Overscroll glow is turned off on the list.
        mCardListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int status) {
                MonitorLog.log("UserCenterFragment", "---onScrollStateChanged=" + v);
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Sets the starting bar color; refreshTitleBarVisiable later switches to the end color and
        // controls visibility through alpha.
        mTitleBgView.setBackgroundColor(mTitleBarStartColor);
        outFrame = mRootView.findViewById(R.id.out_frame);

        // enterBundle must be non-null here, so the fragment has to be created with arguments.
        mUserId = enterBundle.getString("userId");
        if (enterBundle.containsKey("userNickName")) {
            mUserNickName = enterBundle.getString("userNickName");
        }
        // Nickname and avatar URL are optional, and the fields stay null when their keys are
        // absent.
        if (enterBundle.containsKey("userIconUrl")) {
            mUserIconUrl = enterBundle.getString("userIconUrl");
        }
        int statusBarHeight = DisplayUtils.getStatusBarHeight(ReaderApplication.getApplicationImp());
        ViewGroup.LayoutParams layoutParams = mTitleBgView.getLayoutParams();
        // The title background height grows by the status bar height, for example 48 px + 24 px =
        // 72 px.
        layoutParams.height = layoutParams.height + statusBarHeight;
        userArea = ViewHolderUtils.findCachedView(mRootView, R.id.user_layout);
        mUserIcon = (ImageView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_user_icon);
        mSignTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_sign);
        readTimeView = ViewHolderUtils.findCachedView(mRootView, R.id.user_center_read_time_ll);
        mUserNameTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_username_tv);
        mUserSex = (ImageView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_sex);
        mMonthIv = (ImageView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_month_img);
        mVipLevelTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.user_center_vip_level_tv);
        mReadTimeTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.read_time_tv);
        mPraiseNumTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.praise_count_tv);
        readBookCountTV = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.read_book_count);
        openViptipTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.open_vip_tv);
        crownIv = (ImageView) ViewHolderUtils.findCachedView(mRootView, R.id.crown_image);
        openVipBtn = (Button) ViewHolderUtils.findCachedView(mRootView, R.id.open_vip_btn);
        vipArea = ViewHolderUtils.findCachedView(mRootView, R.id.vip_area);
        privilegeTv = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.vip_privilege);
        vip_end_date = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.vip_end_date);
        img_rank_level = (RankLevelViewWithStar) ViewHolderUtils.findCachedView(mRootView, R.id.img_rank_level);
        unloginTip = (TextView) ViewHolderUtils.findCachedView(mRootView, R.id.unlogin_tip);
        img_avatar_deco = (ImageView) ViewHolderUtils.findCachedView(mRootView, R.id.img_avatar_deco);
        kolLayout = (KOLLayout) ViewHolderUtils.findCachedView(mRootView, R.id.kollayout);
    }

    /**
     * Writes header state into the views, choosing between two branches on login state. Before
     * server JSON is parsed, month state and grow level come from the login account. Read time
     * then comes from the account's total reading time: above zero it is formatted as a duration,
     * otherwise a prompt text is shown. The click and exposure reports for the open-VIP button run
     * in both branches.
     */
    public void attachView() {
        boolean isVip = false;
        if (LoginManager.isLoggedIn()) {
            if (!dataFromJson) {
                LoginUser loginUser = LoginManager.getLoginState();
                monthState = loginUser.getMonthStatus(ReaderApplication.getApplicationImp().getApplicationContext());
                mGrowLevel = loginUser.getGrowLevel();
                long statReadTime = loginUser.getTotalReadTime(getFromActivity());
                if (statReadTime > 0) {
                    mReadTime = "累计阅读" + CountFormatter.formatDuration(statReadTime);
                } else {
                    mReadTime = "暂无阅读时长，去畅读好书";
                }
            }

            // Month status 1 or 2 counts as a member; any other value, including 0 before data
            // arrives, gets the non-member style.
            isVip = (monthState == 1 || monthState == 2);
            vipArea.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    try {
                        // Opens the monthly page through a URL; mGender goes in as the index
                        // parameter, for example index=1 when the field is 1.
                        URLCenter.excuteURL(getFromActivity(), "uniteqqgreader://nativepage/feed/monthly?index=" + mGender, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (isVip) {
                int vipTextColor = getFromActivity().getResources().getColor(R.color.vip_textcolor);
                vipArea.setBackgroundResource(R.drawable.is_member);
                crownIv.setImageResource(R.drawable.crown_yellow);
                openViptipTv.setTextColor(vipTextColor);
                openVipBtn.setTextColor(getFromActivity().getResources().getColorStateList(R.color.open_vip_text_renew_sel));
                openVipBtn.setBackgroundResource(R.drawable.usercentern_renewvip_selector);
                privilegeTv.setTextColor(vipTextColor);
                vip_end_date.setVisibility(View.VISIBLE);
                vip_end_date.setText(mMonthEndTime);
            } else {
                int vipTextColor = getFromActivity().getResources().getColor(R.color.white);
                vipArea.setBackgroundResource(R.drawable.not_member);
                crownIv.setImageResource(R.drawable.crown_white);
                openViptipTv.setTextColor(vipTextColor);
                openVipBtn.setTextColor(getFromActivity().getResources().getColorStateList(R.color.open_vip_text_open_sel));
                openVipBtn.setBackgroundResource(R.drawable.usercentern_openvip_selector);
                privilegeTv.setTextColor(vipTextColor);
                vip_end_date.setVisibility(View.GONE);
            }

            // Server-provided button text wins; otherwise renew or open is chosen from isVip.
            if (!TextUtils.isEmpty(mButtonName)) {
                openVipBtn.setText(mButtonName);
            } else {
                if (isVip) {
                    openVipBtn.setText(getFromActivity().getResources().getString(R.string.renew_vip));
                } else openVipBtn.setText(getFromActivity().getResources().getString(R.string.open_vip));
            }
            if (!TextUtils.isEmpty(mMonthTitle)) {
                openViptipTv.setText(mMonthTitle);
            } else {
                openViptipTv.setText(getFromActivity().getResources().getString(R.string.member_vip));
            }

            // 广告位统计
            if (hasAd && !TextUtils.isEmpty(mMonthAdtext)) {
                privilegeTv.setText(mMonthAdtext);
                privilegeTv.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        try {
                            URLCenter.excuteURL(getFromActivity(), mAdurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPresenter.reportItemClickIndex("aid", String.valueOf(adid), -1);
                    }
                });

                mPresenter.reportItemExposure("aid", String.valueOf(adid), -1);
            } else {
                privilegeTv.setOnClickListener(null);
                privilegeTv.setText(getFromActivity().getResources().getString(R.string.open_member_tip));
            }


            if (mGrowLevel > 0) {
                img_rank_level.setVisibility(View.VISIBLE);
                img_rank_level.setLevel(mGrowLevel);
            } else {
                img_rank_level.setVisibility(View.GONE);
            }
            changeUserGender(mUserSex);
            DisplayUtils.setMonthIcon(monthState, mMonthIv, false);
            // The avatar decoration is shown only when a URL was parsed and hidden otherwise, so
            // an earlier decoration is cleared.
            if (!TextUtils.isEmpty(mAvatarDecoUrl)) {
                img_avatar_deco.setVisibility(View.VISIBLE);

                ImageLoader.getInstance(getFromActivity()).displayImage(mAvatarDecoUrl, img_avatar_deco, ImageOptionsProvider.getInstance().getTranslucentOptions());
            } else {
                img_avatar_deco.setVisibility(View.GONE);
            }
            ImageLoader.getInstance(getFromActivity()).displayImage(LoginManager.getLoginState().getAvatarUrl(), mUserIcon, ImageOptionsProvider.getInstance().getProfileAvatarOptions());
            mMonthIv.setVisibility(View.VISIBLE);
            mVipLevelTv.setText("VIP" + mVipLevel);
            mVipLevelTv.setVisibility(View.VISIBLE);
            mPraiseNumTv.setText(mPraiseNum);
            mReadTimeTv.setText(mReadTime);
            readBookCountTV.setText(readBookNum);
            mUserNameTv.setText(LoginManager.getLoginState().getNickName());

            // Login type 2 and login type 50 each get a trailing badge icon, with 8 dp and 4 dp
            // padding. Bounds must be set because setCompoundDrawables uses them as given. Any
            // other type clears the drawables, so a badge from a previous account is removed.
            if (LoginManager.getLoginState().getLoginType() == 2) {
                Drawable drawable = ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.wechat_icon);
                int width = DisplayUtils.dpToPx(8.0F); // 间距计算
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());//设置边界
                mUserNameTv.setCompoundDrawablePadding(width); //设置间距
                mUserNameTv.setCompoundDrawables(null, null, drawable, null);
            } else if (LoginManager.getLoginState().getLoginType() == 50) {
                Drawable drawable = ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.qidian_icon);
                int width = DisplayUtils.dpToPx(4.0F); // 间距计算
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());//设置边界
                mUserNameTv.setCompoundDrawablePadding(width); //设置间距
                mUserNameTv.setCompoundDrawables(null, null, drawable, null);
            } else {
                mUserNameTv.setCompoundDrawables(null, null, null, null);
            }

            // An empty signature shows an edit prompt instead; both paths keep the view visible.
            if (TextUtils.isEmpty(mSign)) {
                mSignTv.setVisibility(View.VISIBLE);
                mSignTv.setText("编辑个人资料");
            } else {
                mSignTv.setVisibility(View.VISIBLE);
                mSignTv.setText(mSign);
            }

            userArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Origin 2 goes to the editor bundle; the editor's result returns through
                    // onActivityResult with request code 1008.
                    goUserInfoEditActivity(2);
                    StatReporter.reportClicked("pn_mine", getUserType(), "motto", null, null, null);
                    StatProxy.onClick(v);
                }
            });

            // The KOL layout is only given data here; its visibility is changed only by the
            // logged-out branch, which hides it.
            if (!TextUtils.isEmpty(mKols)&&kolLayout!=null) {
                kolLayout.setData(mKols, 0);
            }
            //登录未登陆状态切换
            unloginTip.setVisibility(View.GONE);
            mSignTv.setVisibility(View.VISIBLE);
            readTimeView.setVisibility(View.VISIBLE);
        } else {
            // Logged-out state: stats, badges and member styling are hidden or reset, and the user
            // and VIP areas both start login. A successful login runs nextTask, which redraws the
            // adapter.
            vipArea.setBackgroundResource(R.drawable.not_member);
            unloginTip.setVisibility(View.VISIBLE);
            mSignTv.setVisibility(View.GONE);
            readTimeView.setVisibility(View.GONE);
            vip_end_date.setVisibility(View.GONE);
            mUserSex.setVisibility(View.GONE);
            mVipLevelTv.setVisibility(View.GONE);
            img_rank_level.setVisibility(View.GONE);
            mMonthIv.setVisibility(View.GONE);
            kolLayout.setVisibility(View.GONE);
            mUserIcon.setImageResource(R.drawable.user_center_default_user_icon);
            img_avatar_deco.setVisibility(View.GONE);
            crownIv.setImageResource(R.drawable.crown_white);
            privilegeTv.setTextColor(getFromActivity().getResources().getColor(R.color.white));
            openVipBtn.setTextColor(getFromActivity().getResources().getColorStateList(R.color.open_vip_text_open_sel));
            openVipBtn.setBackgroundResource(R.drawable.usercentern_openvip_selector);
            openViptipTv.setTextColor(getFromActivity().getResources().getColor(R.color.white));
            mUserNameTv.setText(getFromActivity().getResources().getString(R.string.login_btn));
            openViptipTv.setText(getFromActivity().getResources().getString(R.string.member_vip));

            DebouncedClickListener loginListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ((ReaderBaseActivity) getFromActivity()).mLoginNextTask = nextTask;
                    ((ReaderBaseActivity) getFromActivity()).startLogin();
                }
            };

            userArea.setOnClickListener(loginListener);
            vipArea.setOnClickListener(loginListener);
        }

        // Captured by the click listener, so the report sent on a click holds the login and VIP
        // state from the last attachView, not from the moment of the click.
        HashMap<String, String> extraMap = new HashMap<>();
        extraMap.put("islogin", LoginManager.isLoggedIn() ? "1" : "0");
        extraMap.put("isvip", isVip ? "1" : "0");
        openVipBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (LoginManager.isLoggedIn()) {
                    toVipOpen();
                    RDM.stat("profile_open_vip", null, ReaderApplication.getApplicationImp());
                } else {
                    // When logged out, login runs first, and on success callback value 3012
                    // continues to the VIP purchase.
                    loginWithTaskInUserCenter(3012);
                }
                mPresenter.reportItemClick(openVipBtn.getText().toString(), null, null, -1, extraMap);
            }
        });
        // Exposure is reported with the current button text every time attachView runs.
        mPresenter.reportItemExposureDetail(openVipBtn.getText().toString(), null, null, -1, extraMap);
    }

    /**
     * Flips the night-mode flag, saves it through ThemeConfig and asks the host MainActivity to
     * apply it.
     */
    private void nightmode(){
        if(!((AppConfig.ThemeConfig)null).nightMode) {
            ((AppConfig.ThemeConfig)null).nightMode = true;
            ((AppConfig.ThemeConfig)null).saveNightMode(getActivity(), ((AppConfig.ThemeConfig)null).nightMode);
            ((MainActivity)getActivity()).showNightMode(true);
        } else {
            ((AppConfig.ThemeConfig)null).nightMode = false;
            ((AppConfig.ThemeConfig)null).saveNightMode(getActivity(), ((AppConfig.ThemeConfig)null).nightMode);
            ((MainActivity)getActivity()).showNightMode(false);
        }
    }
    /**
     * Redraws the icon from the current flag, so it has to run after nightmode has changed it.
     */
    private void showNightMode() {
        mNightModeBtn.setImageResource(((AppConfig.ThemeConfig)null).nightMode? R.drawable.profile_day_icon:R.drawable.profile_night_icon);
    }

    /**
     * Maps scroll offset to a 0..1 progress value. For example, currentY 150 with dy 300 gives
     * alpha 0.5. A zero currentY skips the division entirely. A zero dy with a non-zero currentY
     * makes the float division infinite, which clamps to 1. A negative result clamps to 0.
     */
    private void refreshTitleBarVisiable(int currentY, int maxY, int dy) {
        float progress = currentY == 0 ? 0 : (((float) currentY) / dy);

        if (progress > 1) {
            progress = 1;
        }

        if (progress < 0) {
            progress = 0;
        }
        // The bar keeps the end color permanently from here on, and only its alpha varies with
        // scroll.
        mTitleBgView.setBackgroundColor(mTitleBarEndColor);
        mTitleBgView.setAlpha(progress);
        changeTopBarUI(progress);
    }

    /**
     * Acts only when progress crosses 0.5, and isDarkMode keeps repeated scroll events from
     * redoing the work. For example, at 0.6 while dark, the status bar turns light and the title
     * text and icons take the end color with the divider shown. Falling back to 0.5 or less
     * restores the dark bar, start text color, white icons and hidden divider.
     */
    private void changeTopBarUI(float progress) {

        if (progress > 0.5 && isDarkMode) {
            mTitleView.setTextColor(mTitletextEndColor);
            ScreenModeUtils.setStatusBarLightMode(getActivity());
            isDarkMode = false;

            // Multiplying by black and adding the end color tints the icon fully to that color.
            mSettingBtn.setColorFilter(new LightingColorFilter(mTitletextEndColor, 0));
            mNightModeBtn.setColorFilter(new LightingColorFilter(mTitletextEndColor, 0));
            mTitleBarLineView.setVisibility(View.VISIBLE);
        } else if (progress <= 0.5 && !isDarkMode) {
            ScreenModeUtils.setStatusBarDarkMode(getActivity());
            mTitleView.setTextColor(mTitletextStartColor);
            isDarkMode = true;
            mTitleBarLineView.setVisibility(View.GONE);
            mSettingBtn.setColorFilter(new LightingColorFilter(Color.WHITE, 0));
            mNightModeBtn.setColorFilter(new LightingColorFilter(Color.WHITE, 0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGaussBitmap != null && !mGaussBitmap.isRecycled()) {
            mGaussBitmap.recycle();
            mGaussBitmap = null;
        }
        mPresenter.onHide();
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null && bundle.getInt("KEY_ACTION") == 3017) {
            notifyData();
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    protected int getSupportDialogType() {
        return 76;
    }

    /**
     * Hands the base class the dialog order array held in supportDialogOrder.
     */
    @Override
    protected int[] getSupportDialogOrder() {
        return supportDialogOrder;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 1:
                boolean isConnected = DisplayUtils.isNetworkAvailable(getApplicationContext());
                if (isConnected) {
                    AdvManager.getInstance(getApplicationContext()).requestAdv();
                    MedalPopupController.getPopupMedal();
                }
                break;
            default:
                return super.handleMessageImp(msg);
        }
        return true;
    }

    /**
     * 提供 推荐脸 弹窗 策略
     */
    @Override
    public WorldNewsStrategy getShowWorldNewsStrategy() {
        // A new default strategy is returned on each call.
        return new DefaultWorldNewsStrategy();
    }

    /**
     * 是否可以弹推荐脸
     * 如果 广告弹窗在展示 则不再弹推荐脸
     * 如果 debug 统计打开 则不再弹推荐脸
     */
    public boolean isWorldNewsCanShow() {
        return !AdvDialogManager.getInstance().isBusy() && !CommonConfig.enableStatReport;
    }

    public int getPageOrigin() {
        return 7;
    }

    public Context getWorldNewsContext() {
        return getActivity();
    }

    /**
     * Starts the VIP purchase flow, then records its statistics events.
     */
    private void toVipOpen() {
        new JSPay(getFromActivity()).openVip();
        RDM.stat("event_D6", null, getFromActivity());
        StatisticsManager.getInstance().report("event_D6", null);

        CommStat.record(5, 3);
    }

    /**
     * Reached only from a login task with callback value 3001.
     */
    private void toMyAccount() {
        Intent intent = new Intent();
        intent.setClass(getFromActivity(), ProfileAccountActivity.class);
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getFromActivity().startActivity(intent);
    }
    // 登录后续任务
    private LoginCallback2 nextTask = new LoginCallback2() {
        @Override
        public void onLoginResult(int result) {
            switch (result) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_ACTION", 3017);
                    doFunction(bundle);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A local task shadows the nextTask field: after a result of 1, value 3012 opens the VIP flow
     * and 3001 opens the account screen. Any other value, or any other result, does nothing. The
     * host must be a ReaderBaseActivity, which stores the task and starts login.
     */
    public void loginWithTaskInUserCenter(final int callBackValue) {
        LoginCallback2 nextTask = new LoginCallback2() {
            @Override
            public void onLoginResult(int result) {
                switch (result) {
                    case 1:
                        if (callBackValue == 3012) {
                            // 到会员中心
                            toVipOpen();
                        } else if (callBackValue == 3001) {
                            // 到我的账户中心
                            toMyAccount();
                        }
                        break;
                }
            }
        };
        ((ReaderBaseActivity) getFromActivity()).mLoginNextTask = nextTask;
        ((ReaderBaseActivity) getFromActivity()).startLogin();
    }

    /**
     * A trailing space is appended and then covered by an image span holding the arrow icon. For
     * example, "hi" becomes "hi " with the span over index 2 to 3.
     */
    private SpannableString addTailIcon(String instro) {
        final SpannableString sp = new SpannableString(instro + " ");
        Drawable modifyItem = getFromActivity().getResources().getDrawable(R.drawable.user_center_intro_arrows);
        try {
            // mutate keeps the alpha change (204 of 255, about 80%) off other users of the same
            // drawable resource; any failure here is ignored and the icon stays fully opaque.
            modifyItem.mutate().setAlpha(204);
        } catch (Exception e) {
        }

        modifyItem.setBounds(0, 0, modifyItem.getIntrinsicWidth(), modifyItem.getIntrinsicHeight());
        EmotionParser.EmotionSpan imagespan = new EmotionParser.EmotionSpan(modifyItem);
        sp.setSpan(imagespan, sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private void goUserInfoEditActivity(int from) {
        // Does nothing when there is no login account. Otherwise it builds the editor's input from
        // the account and the cached server fields and starts the editor with request code 1008.
        Bundle bundle = null;
        LoginUser myacc = LoginManager.getLoginState();
        if (myacc != null) {
            bundle = new Bundle();
            UserEditorInfo info = new UserEditorInfo();
            info.setUserId(myacc.getUserId());
            info.setNickName(myacc.getNickName());
            info.setAvatarUrl(checkingUserIcon);
            info.setGender(mGender);
            info.setSignature(mSign);
            info.setAvatarState(checkStatus);
            info.setNameLockDays(renameRemainDay);
            bundle.putParcelable("key_user_info", info);
            bundle.putInt("origin", from);
            JumpUtil.goEditUserInfo(getFromActivity(), bundle, new JumpActivityParameter().setRequestCode(1008));
        }
    }

    public String getUserCenterBg() {
        return userCenterBg;
    }

    /**
     * Returns the writer type only when logged in and the last parsed page flagged an author;
     * every other case gives the user type.
     */
    public static String getUserType() {
        if (LoginManager.isLoggedIn()) {
            return isAuthor ? "pn_mine_writer" : "pn_mine_user";
        }
        return "pn_mine_user";
    }

    private void changeUserGender(ImageView mUserSex) {
        if (mGender == 0) {
            mUserSex.setImageResource(R.drawable.user_center_male_icon);
            mUserSex.setVisibility(View.VISIBLE);
        } else if (mGender == 1) {
            mUserSex.setImageResource(R.drawable.user_center_female_icon);
            mUserSex.setVisibility(View.VISIBLE);
        } else {
            mUserSex.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the absolute expiry time, with three cases. The first compares the stored mExpiredTime,
     * not the argument, against now plus two days (172,800,000 ms) and caps it there. A
     * non-positive argument stores 60,000, which isExpired compares with the current epoch time,
     * so it reads as already expired. Otherwise the argument is stored as an absolute time.
     */
    public void setExpiredTime(long expiredTime) {
        long delayTime = System.currentTimeMillis() + 2 * 24 * 3600 * 1000;

        if (mExpiredTime > delayTime) {

            mExpiredTime = delayTime;
        } else if (expiredTime <= 0) {

            mExpiredTime = 60 * 1000;
        } else {

            mExpiredTime = expiredTime;
        }
    }

    /**
     * True once the stored time is at or before now, including the initial -1.
     */
    public boolean isExpired() {
        return mExpiredTime <= System.currentTimeMillis();
    }

    @Override
    public void onSwipe(int yOffset) {
    }

    @Override
    public void onSwipeStart() {
        mScrollLayout.setMaxScrollY(0);
    }

    @Override
    public void onSwipeEnd() {
        mScrollLayout.setAutoMaxScroll(true);
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        // Lifting a finger also restores the automatic maximum scroll, whether or not a swipe end
        // is reported.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mScrollLayout.setAutoMaxScroll(true);
        }
    }
}
