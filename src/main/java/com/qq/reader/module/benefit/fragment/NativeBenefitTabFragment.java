/*
 * A fragment for the benefit tab. It builds a page from its arguments and shows it through the
 * swipe-refresh list base class, with a header made of a user title bar and a gift advert card.
 * New page data comes in through defaultHandleNewData, which refreshes the card and the title bar.
 * Login, logout and avatar broadcasts reset the title bar, and login and logout also fetch the
 * page again. A short membership that ends within a day starts a one-minute refresh loop, driven
 * by handler message 21. The page-state callbacks set isPageNowSuccess, which decides whether a
 * resume redraws and refetches.
 */
package com.qq.reader.module.benefit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginAlarmScheduler;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.module.benefit.model.BenefitItem;
import com.qq.reader.module.benefit.page.BenefitTabPage;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.dialog.AdvDialogManager;

import java.util.Date;

public class NativeBenefitTabFragment extends NativeCommonSwipeRefreshListFragment implements StatSource {

    private TextView mTitleBarName;
    private ImageView mTitleBarLoginTypeIcon;
    private TextView mTitleBarIntro;
    private ImageView mTitleBarVipTag;
    private ImageView mTitleBarAvatar;
    private View mTitleBarContainer;
    private View mHeaderAdvContainer;
    private TextView mHeaderAdvTitle;
    private TextView mHeaderAdvIntro;
    private TextView mHeaderAdvButtonText;
    private LottieAnimationView mHeaderAdvLottieView;
    /**
     * Filled in initEnterData from the held page and returned by getStatInfo. It stays null if
     * page creation fails.
     */
    private JumpStatInfo mPageStatInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is added in onCreate, before any view exists, so rookie-gift updates that
        // arrive later go to doRookieGiftRefresh.
        addRookieUpdateListener();
    }

    @Override
    protected boolean initEnterData(Bundle bundle) {
        try {
            Bundle args = getArguments();
            if (args != null) {
                mHoldPage = NativePageFactory.getInstance().createPage(args, this);
                mPageStatInfo = (JumpStatInfo)mHoldPage.getStatInfo();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        // Returns true only when a page was built and carries arguments. A thrown exception, such
        // as a failed cast of the stat info, is only logged, so the return value then depends on
        // whether mHoldPage was set before the throw.
        return mHoldPage != null && mHoldPage.getArguments() != null;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_benefit;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        // The title bar and advert views are looked up after super.initViews, so the base list
        // views are in place first. All later title-bar and card updates rely on these fields.
        mTitleBarContainer = contentView.findViewById(R.id.benefit_head_userinfo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTitleBarContainer.getLayoutParams();
        params.topMargin = AppConfig.selectedTab;
        mTitleBarContainer.setLayoutParams(params);
        mTitleBarAvatar = (ImageView)mTitleBarContainer.findViewById(R.id.benefit_head_avatar);
        mTitleBarName = (TextView)mTitleBarContainer.findViewById(R.id.benefit_head_nickname);
        mTitleBarLoginTypeIcon = (ImageView) mTitleBarContainer.findViewById(R.id.user_type_iv);
        mTitleBarIntro = (TextView)mTitleBarContainer.findViewById(R.id.benefit_head_intro);
        mTitleBarVipTag = (ImageView) mTitleBarContainer.findViewById(R.id.benefit_head_vip_tag);

        mHeaderAdvContainer = contentView.findViewById(R.id.benefit_head_adv_container);
        mHeaderAdvTitle = (TextView)mHeaderAdvContainer.findViewById(R.id.benefit_head_adv_title);
        mHeaderAdvIntro = (TextView)mHeaderAdvContainer.findViewById(R.id.benefit_head_adv_intro);
        mHeaderAdvButtonText = (TextView)mHeaderAdvContainer.findViewById(R.id.benefit_head_adv_button);
        mHeaderAdvLottieView = (LottieAnimationView)mHeaderAdvContainer.findViewById(R.id.benefit_head_adv_lottie);
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The title bar gets a login-based default before any page data arrives.
        // updateBenefitTitlebar may replace it later.
        setDefaultTitlebar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three receivers are registered here and removed in onDestroyView. Keep both in step,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        doRegistReceiver();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        ScreenModeUtils.setStatusBarDarkMode(getActivity());

        // Only a page whose last state was success is redrawn and refetched on resume. The refetch
        // is posted, so it runs after this resume pass, with needLoading false and needLoadJson
        // true.
        if (isPageNowSuccess) {
            notifyData();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tryObtainDataWithNet(false, true);
                }
            });
        }
        StatReporter.report(this);
        // The tab dialog is also posted, so it appears after the resume work queued above it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show4TabDialog();
            }
        });
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        doUnregistReceiver();
    }

    /**
     * Reads the current login user and shows only its avatar and nickname. No data is refetched.
     */
    private BroadcastReceiver mGotAvatarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoginUser loginState = LoginManager.getLoginState();
            updateTitlebarAvatar(loginState.getAvatarUrl(), loginState.getNickName());
        }
    };

    /**
     * Logout resets the title bar to its default at once, then refetches so the server's view of
     * the account replaces it.
     */
    BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context AContext, Intent AIntent) {
            setDefaultTitlebar();
            tryObtainDataWithNet(false, true);
        }
    };
    /**
     * Login does the same as logout: the title bar is reset first, then the page is refetched.
     */
    BroadcastReceiver loginOkReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context AContext, Intent AIntent) {
            setDefaultTitlebar();
            tryObtainDataWithNet(false, true);
        }
    };
    private void doRegistReceiver() {
        Context activity = getActivity();
        if (activity != null) {
            // All three registrations use the host activity as the context. doUnregistReceiver
            // must use the same activity.
            IntentFilter intentFilter = new IntentFilter("com.qq.reader.loginok");
            activity.registerReceiver(loginOkReciver, intentFilter);
            activity.registerReceiver(mGotAvatarBroadcastReceiver, new IntentFilter(AppConfig.avatarAction));
            IntentFilter filter = new IntentFilter(AppConfig.loginOutAction);
            activity.registerReceiver(loginOutReceiver, filter);
        }
    }
    private void doUnregistReceiver() {
        Context activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(loginOkReciver);
            activity.unregisterReceiver(mGotAvatarBroadcastReceiver);
            activity.unregisterReceiver(loginOutReceiver);
        }
    }
    /**
     * True only between showSuccessPage and the next showLoadingPage or showFailedPage. IOnResume
     * reads it.
     */
    private boolean isPageNowSuccess = false;
    @Override
    protected int getSupportDialogType() {
        return AdvDialogManager.flagMask & ~0x2d;
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected boolean showFooter() {
        return false;
    }

    @Override
    protected void doRookieGiftRefresh(boolean issucc, boolean isFromCache) {
        // After the base class handles the gift refresh, the header card is rebuilt from the new
        // advert data and the page is refetched without a loading view.
        super.doRookieGiftRefresh(issucc, isFromCache);
        updateRookieGiftCard();
        tryObtainDataWithNet(false, true);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Message 21 is the countdown tick posted by updateBenefitTitlebar. It redraws the
            // title bar from the held page's current vip info with isFirstLoad false.
            case 21:
                try {
                    updateBenefitTitlebar(((BenefitTabPage) mHoldPage).getUserVipInfo(), false);
                } catch (Exception e) {
                    // A held page that is not a BenefitTabPage, or any failure while redrawing, is
                    // only logged, so the tick loop stops quietly.
                    Logger.w(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }
        // Every message, 21 included, still goes on to the base handler.
        return super.handleMessageImp(msg);
    }

    private void updateRookieGiftCard() {
        // The advert is looked up by key 9. The card is shown only when the item, its card info
        // and all three texts (title, intro and button) are present and non-empty; otherwise the
        // card is hidden.
        final RookieAdvItem item = RookiePresenter.getInstance().getAdvItem(9);
        if (item != null && item.cardInfo != null
                && !TextUtils.isEmpty(item.cardInfo.intro) && !TextUtils.isEmpty(item.cardInfo.title) && !TextUtils.isEmpty(item.cardInfo.buttonText)) {
            String textPart = item.cardInfo.title;
            // Titles and intros longer than 11 characters are cut to 11 and end in an ellipsis.
            // For example, a 15-character title shows as its first 11 characters plus "…", 12
            // characters in all.
            if (textPart.length() > 11) {
                textPart = textPart.substring(0, 11) + "…";
            }
            mHeaderAdvTitle.setText(textPart);
            textPart = item.cardInfo.intro;
            if (textPart.length() > 11) {
                textPart = textPart.substring(0, 11) + "…";
            }
            mHeaderAdvIntro.setText(textPart);
            mHeaderAdvButtonText.setText(item.cardInfo.buttonText);
            mHeaderAdvLottieView.setAnimation("lottie/vipcard/data.json");
            mHeaderAdvLottieView.playAnimation();
            mHeaderAdvContainer.setVisibility(View.VISIBLE);

            // An impression is reported each time the card is rebuilt, which can happen on every
            // data load and gift refresh.
            StatReporter.reportShown("pn_welfare", null, "jump", "gift_id", String.valueOf(item.id), null);
            // The click opens the same item that was shown, because the listener captures the
            // final local item.
            mHeaderAdvContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RookiePresenter.getInstance().openAdv(getActivity(), item);

                    StatReporter.reportClicked("pn_welfare", null, "jump", "gift_id", String.valueOf(item.id), null);
                    StatProxy.onClick(v);
                }
            });
        } else {
            mHeaderAdvContainer.setVisibility(View.GONE);
        }
    }

    private void setDefaultTitlebar() {
        // A logged-in user sees their avatar and nickname. A guest gets an empty avatar and a
        // fixed login prompt as the name.
        if (LoginManager.isLoggedIn()) {
            LoginUser loginState = LoginManager.getLoginState();
            updateTitlebarAvatar(loginState.getAvatarUrl(), loginState.getNickName());
        } else {
            updateTitlebarAvatar("", "");
            mTitleBarName.setText("立即登录，享超多福利");
        }
        // The default state never shows the intro line or the vip tag. The membership branches of
        // updateBenefitTitlebar turn them back on.
        mTitleBarIntro.setVisibility(View.GONE);
        mTitleBarVipTag.setVisibility(View.GONE);
        // Tapping the bar opens the VIP monthly page with source "by050" for a logged-in user and
        // starts login otherwise. Login state is checked at click time, not when the listener is
        // set.
        mTitleBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.isLoggedIn()) {
                    JumpUtil.openVipMonthlyPage(getActivity(), "by050");
                } else {
                    startLogin();
                }
                StatProxy.onClick(v);
            }
        });
    }

    private void updateTitlebarAvatar(String avatar, String name) {
        ImageLoader.getInstance(getActivity()).displayImage(avatar, mTitleBarAvatar, ImageOptionsProvider.getInstance().getProfileAvatarOptions());
        // A null name leaves the previous text in place; only the avatar is always requested
        // again.
        if (name != null) {
            mTitleBarName.setText(name);
        }
    }

    /**
     * Does nothing for null info. When logged out it falls back to the default bar. When logged in
     * with isFirstLoad false and the item not selected, it shows the default bar and then either
     * logs out or schedules a login alarm, as the login helper decides. Otherwise it fills the bar
     * according to the item type. defaultHandleNewData passes isFromCache as isFirstLoad, so
     * cached data always takes the fill branch.
     */
    private void updateBenefitTitlebar(final BenefitItem userVipInfo, final boolean isFirstLoad) {
        if (userVipInfo == null) {
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            setDefaultTitlebar();
        } else {
            if (!isFirstLoad && !userVipInfo.getItemSelected()) {
                setDefaultTitlebar();
                LoginHelper2 helper = LoginManager.getLoginHelper();
                if (helper == null) {
                    return;
                }
                // The logout path shows a data-specific message only when the logout flag is
                // already set; otherwise it passes -1. An alarm is scheduled only if none is set
                // yet.
                if (helper.isLogoutRequired()) {
                    if (!LoginManager.isLogoutFlagSet()) {
                        LoginManager.logout(true, -1);
                    } else {
                        LoginManager.logout(true, R.string.logout_of_data);
                    }
                } else if (!helper.isAlarmSet()) {
                    LoginAlarmScheduler.scheduleLoginAlarm(ReaderApplication.getApplicationImp(),
                            helper.getLoginType(), true, false, true);
                }
                return;
            } else {
                String userName = userVipInfo.getItemName();
                String dateStr = userVipInfo.getItemDesc();
                updateTitlebarAvatar(userName, dateStr);
                // Types 1 and 2 are memberships with a vip tag, type 3 is ad-free reading, and
                // every other type shows the item's url text, if there is one, as the intro.
                switch (userVipInfo.getItemType()) {
                    case 1:
                    case 2:
                        // 会员：2 显示年费标签，其余显示包月标签
                        if (userVipInfo.getItemType() == 2) {
                            mTitleBarVipTag.setImageResource(R.drawable.tag_year_gift_light);
                        } else {
                            mTitleBarVipTag.setImageResource(R.drawable.tag_month_gift_light);
                        }
                        mTitleBarVipTag.setVisibility(View.VISIBLE);
                        mTitleBarIntro.setVisibility(View.VISIBLE);
                        // 24 * 3600 * 1000 = 86,400,000 ms, one day, which still fits in an int.
                        // With an expiry 2 hours away, timeLeft is 7,200,000, which is below a day
                        // and positive. The bar then shows the remaining duration and schedules a
                        // tick. A day or more shows the expiry date instead, and zero or less
                        // hides the intro.
                        long timeLeft = userVipInfo.getItemTime() - System.currentTimeMillis();
                        if (timeLeft >= 24 * 3600 * 1000) {
                            mTitleBarIntro.setAlpha(0.5f);
                            mTitleBarIntro.setText("全场免费读，" + TimeUtils.dateFormat.format(new Date(userVipInfo.getItemTime())) + "到期");
                        } else if (timeLeft > 0){
                            mTitleBarIntro.setAlpha(0.5f);
                            mTitleBarIntro.setText("会员还剩" + TimeUtils.formatDuration(timeLeft) + "，立即续费 >>");

                            // Any pending tick is removed first, so repeated loads never stack up
                            // more than one pending message 21. Each tick redraws the bar and
                            // schedules the next one until the time runs out.
                            mHandler.removeMessages(21);
                            mHandler.sendEmptyMessageDelayed(21, 60 * 1000);
                        } else {
                            mTitleBarIntro.setVisibility(View.GONE);
                        }

                        mTitleBarContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (LoginManager.isLoggedIn()) {
                                    JumpUtil.openVipMonthlyPage(getActivity(), "by050");
                                    StatReporter.reportClicked("pn_welfare", null, null, "vipchain", "caseid", "2", -1, null);
                                } else {
                                    startLogin();
                                }
                                StatProxy.onClick(v);
                            }
                        });
                        break;
                    case 3: // 免广告
                        mTitleBarVipTag.setVisibility(View.GONE);
                        mTitleBarIntro.setVisibility(View.VISIBLE);
                        // The remaining-time text is set before the sign is checked. When the time
                        // has passed, the line below hides it instead of showing a negative
                        // duration.
                        long timediff = userVipInfo.getItemTime() - System.currentTimeMillis();
                        mTitleBarIntro.setAlpha(0.5f);
                        mTitleBarIntro.setText("免广告阅读，还剩" + TimeUtils.formatDuration(timediff));

                        // 显示倒计时
                        long timeLeft2 = userVipInfo.getItemTime() - System.currentTimeMillis();
                        // Ticks are scheduled only inside the last day. With a day or more left,
                        // the text is static until the next load.
                        if (timeLeft2 < 24 * 3600 * 1000) {
                            if (timeLeft2 > 0) {
                                mHandler.removeMessages(21);
                                mHandler.sendEmptyMessageDelayed(21, 60 * 1000);
                            } else {
                                mTitleBarIntro.setVisibility(View.GONE);
                            }
                        }
                        mTitleBarContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (LoginManager.isLoggedIn()) {
                                    JumpUtil.openVipMonthlyPage(getActivity(), "by050");
                                    StatReporter.reportClicked("pn_welfare", null, null, "vipchain", "caseid", "1", -1, null);
                                } else {
                                    startLogin();
                                }
                                StatProxy.onClick(v);
                            }
                        });
                        break;
                    default: // 有说明文字时显示，否则隐藏
                        mTitleBarVipTag.setVisibility(View.GONE);
                        String buttonUrl = userVipInfo.getItemUrl();
                        if (!TextUtils.isEmpty(buttonUrl)) {
                            mTitleBarIntro.setVisibility(View.VISIBLE);
                            // The url text is drawn at full opacity, unlike the half-transparent
                            // membership lines, and the bar's click handler is replaced only when
                            // this text is shown.
                            mTitleBarIntro.setAlpha(1.0f);
                            mTitleBarIntro.setText(buttonUrl);
                            mTitleBarContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (LoginManager.isLoggedIn()) {
                                        JumpUtil.openVipMonthlyPage(getActivity(), "by050");
                                        StatReporter.reportClicked("pn_welfare", null, null, "vipchain", "caseid", "1", -1, null);
                                    } else {
                                        startLogin();
                                    }
                                    StatProxy.onClick(v);
                                }
                            });
                        } else {
                            mTitleBarIntro.setVisibility(View.GONE);
                        }
                        break;
                }

            }
        }
    }

    @Override
    protected boolean defaultHandleNewData(NativePage newPage, boolean isFromCache) {
        // The base class handles the page first. Then the header card and the title bar are
        // refreshed from the same new page, which is assumed to be a BenefitTabPage.
        boolean result = super.defaultHandleNewData(newPage, isFromCache);
        updateRookieGiftCard();
        updateBenefitTitlebar(((BenefitTabPage) newPage).getUserVipInfo(), isFromCache);
        return result;
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        isPageNowSuccess = true;
    }

    @Override
    public void showLoadingPage() {
        super.showLoadingPage();
        isPageNowSuccess = false;
    }

    @Override
    public void showFailedPage(NativePage page) {
        super.showFailedPage(page);
        isPageNowSuccess = false;
    }

    /**
     * The back key is always consumed and switches the host MainActivity to the bookstand tab
     * instead of leaving it. Other keys are not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).switchTab("bookstand_tab");
            }
            return true;
        }
        return false;
    }

    @Override
    public StatEvent getStatInfo() {
        return mPageStatInfo;
    }

    @Override
    public StatSource getParentStat() {
        // A null parent makes this page the root of its statistics chain.
        return null;
    }
}
