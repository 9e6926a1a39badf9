/*
 * Hosts a tabbed month-area store screen: a hold page built from the launch extras supplies a
 * config whose items each become one pager tab, shown under a tab strip and a title bar whose
 * background fades between transparent and opaque depending on whether the visible page's banner
 * can be seen. A profile request and an in-page signal (function type 11) each set a flag and post
 * a handler message, and only once both have arrived is the floating open-VIP button shown or
 * hidden, with every page's bottom padding following it. doFunction refreshes the current page and
 * marks the others to reload on first selection, or posts at most one ad dialog. Page selection,
 * VIP button display and tab exposure feed several statistics reporters.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.widget.MonthAreaTabStrip;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMonthArea;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.RankBaseViewPager;
import com.qq.reader.widget.titler.GrayBgEnableImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMonthAreaActivity extends NativeNewTabTwoLevelActivity implements EventListener, RankBaseViewPager.OnPageChangeCallback {

    /**
     * Message code handled in handleMessageImp; its obj carries the ad info to show.
     */
    private static final int HANDLER_MSG_DIALOG = 300034;

    /**
     * Message code that makes handleMessageImp re-evaluate the open-VIP button; it is posted both
     * after the profile arrives and after function type 11.
     */
    private static final int HANDLER_MSG_OPENVIP = 300035;

    /**
     * Set once an ad dialog message has been posted; nothing in this class resets it, so later
     * function type 13 requests are dropped.
     */
    private boolean advShowing = false;

    private RelativeLayout titleLayout;

    private ImageView titleBgImage;

    private GrayBgEnableImageView backButton;

    private ValueAnimator alphaAnimator;

    private MonthAreaTabStrip tabStrip;

    private MonthAreaPopDialog popDialog = null;

    private TextView openVipView;

    /**
     * Becomes true only after a non-empty profile response parses as JSON; it must be true
     * together with popRequested before updateOpenVipVisibility acts.
     */
    private boolean userInfoLoaded = false;

    /**
     * Set by function type 11; the second half of the condition in updateOpenVipVisibility, so
     * whichever of the two signals comes last triggers the real update.
     */
    private boolean popRequested = false;

    /**
     * Filled by setupTabs, one title per config item, and handed to the tab strip in initViews.
     */
    private String[] tabTitles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch extras become the base Bundle that setupTabs copies into every tab and that
        // getPageName reads.
        this.pageArgs = getIntent().getExtras();

        if (getLayoutResId() != 0) {
            initViews();
        }
        // Started after the views exist, because its reply posts a message that ends up changing
        // openVipView.
        requestProfile();
    }

    /**
     * 请求用户基本信息及VIP状态
     */
    private void requestProfile() {
        // On a non-empty reply the JSON updates the logged-in user, and the UI change goes through
        // mHandler rather than touching views inside the callback. An empty reply, a connection
        // error or a JSON parse failure leaves userInfoLoaded false, so the VIP button stays
        // undecided until a later request succeeds.
        ProfileNetTask task = new ProfileNetTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionError(ReaderProtocolTask arg0, Exception arg1) {

            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask arg0, String arg1, long arg2) {
                try {
                    if (!TextUtils.isEmpty(arg1)) {
                        JSONObject jsonObject = new JSONObject(arg1);
                        LoginUser.updateFromJson(LoginManager.getLoginState(), jsonObject);
                        userInfoLoaded = true;
                        mHandler.obtainMessage(HANDLER_MSG_OPENVIP).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_month_area;
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_tab_title_without_bg);
        titleBgImage = (ImageView) findViewById(R.id.iv_tab_title_bg);
        backButton = (GrayBgEnableImageView) findViewById(R.id.iv_title_back);
        // The inherited tab host is this screen's MonthAreaTabStrip; the cast fails if the layout
        // supplies any other kind of view.
        tabStrip = (MonthAreaTabStrip) tabHost;
        openVipView = (TextView) findViewById(R.id.tv_open_paymonth_bottom);
        bindListeners();
        adjustLayoutMargins();

        backButton.setDrawableSize(R.dimen.month_area_tab_height);
        tabStrip.setTabStrList(tabTitles);
        tabStrip.setViewPager(viewPager);
        // One animator is reused for every title fade; setTitleOpaque and setTitleTransparent
        // retarget it with setFloatValues, so this initial 0 to 1 range only matters until the
        // first call.
        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                titleBgImage.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.setDuration(200);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult();
                StatProxy.onClick(v);
            }
        });
        tabStrip.setOnPageChangeListener(this);
        // This Bundle has no function_type, so Bundle.getInt returns 0, no case in doFunction
        // matches, and the request goes straight to super.doFunction.
        openVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACTION", "detail_2_openvip");
                bundle.putString("type_paysource", "by010");
                doFunction(bundle);


                RDM.stat("event_Z618", null, ReaderApplication.getApplicationImp());
                StatReporter.reportClicked("pn_homepage", null, null, "jump", "float openvip", null);

                StatProxy.onClick(v);
            }
        });
    }

    /**
     * On API 19 and above the content is pulled up by AppConfig.selectedTab pixels, the title bar
     * is made taller by the same amount, and the title row is pushed down by it. The content
     * therefore starts under the title bar while the tabs keep their original height. Below API 19
     * all three offsets are zero.
     */
    private void adjustLayoutMargins() {
        RelativeLayout contentWrapLayout = (RelativeLayout) findViewById(R.id.content_wrap_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentWrapLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            lp.setMargins(0, -AppConfig.selectedTab, 0, 0);
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        contentWrapLayout.setLayoutParams(lp);

        ViewGroup.LayoutParams barparams = titleBar.getLayoutParams();
        RelativeLayout.LayoutParams titleparams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            barparams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + AppConfig.selectedTab;
            titleparams.setMargins(0, AppConfig.selectedTab, 0, 0);
        } else {
            barparams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
            titleparams.setMargins(0, 0, 0, 0);
        }
        titleBar.setLayoutParams(barparams);
        titleLayout.setLayoutParams(titleparams);
    }

    /**
     * Returns the height set in adjustLayoutMargins, so on API 19 and above it includes the extra
     * AppConfig.selectedTab pixels.
     */
    public int getTitleBarHeight() {
        return titleBar.getLayoutParams().height;
    }

    @Override
    public void initHoldPage(Bundle args) {
        if (args != null) {
            // The page is built from a copy, so the factory does not work on the caller's Bundle.
            // A null args leaves holdPage unset and no tabs are built.
            Bundle pageArgs = new Bundle(args);
            holdPage = NativePageFactory.getInstance().createPage(pageArgs, this);
            setupTabs();
        }
    }

    @Override
    public void refreshTabs() {
        pagerAdapter.notifyDataSetChanged();
        // tabStrip is null until initViews assigns it, so an earlier call only refreshes the
        // adapter.
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    public void requestPageRefresh() {
        NativePageLoader.getInstance().loadPage(this, holdPage, mHandler, false);
    }

    /**
     * When the config has items, each one becomes a tab that uses the hold page's fragment class
     * and gets its own copy of pageArgs. The copy carries the item's action tag (also stored as
     * the jump page id) and the config's action id. With no items, a single untitled tab receives
     * the hold page itself under LOCAL_STORE_HOLD_PAGE, and the title bar's visibility is left as
     * it is.
     */
    @Override
    public void setupTabs() {
        if (holdPage == null) {
            return;
        }
        Class cls = holdPage.getFragmentClass();

        NativePageConfig pageConfig = holdPage.getPageData();

        // Clearing first lets a repeated call rebuild the tabs instead of appending duplicates.
        tabInfos.clear();
        List<NativePageConfig.NativePageConfigItem> rankItems = null;
        if (pageConfig != null) {
            rankItems = pageConfig.getItems();
        }
        if (rankItems != null && rankItems.size() > 0) {
            titleBar.setVisibility(View.VISIBLE);
            List<NativePageConfig.NativePageConfigItem> items = pageConfig.getItems();
            String actionId = pageConfig.getActionId();
            tabTitles = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                HashMap<String, Object> map = new HashMap();
                NativePageConfig.NativePageConfigItem item = items.get(i);
                Bundle args = new Bundle(pageArgs);
                String actionTag = item.actionTag;
                args.putString("KEY_ACTIONTAG", actionTag);
                args.putString("KEY_ACTIONID", actionId);
                args.putString("KEY_JUMP_PAGEDID", actionTag);
                map.put("key_data", args);
                tabInfos.add(i, new TabInfo(cls, item.actionTag, item.title, map));
                tabTitles[i] = item.title;
            }
            refreshTabs();
            //重定向到指定tab
            for (int i = 0; i < items.size(); i++) {
                NativePageConfig.NativePageConfigItem item = items.get(i);
                if (item.selected) {
                    viewPager.setCurrentItem(i);
                    currentPage = i;

                    // Only tab 0 gets a browse count committed here. An empty action tag is
                    // replaced by the item title so the statistic still has a label; for example,
                    // a first tab with no tag and title "Boys" is reported as "Boys".
                    if (i == 0) {
                        Bundle args = null;
                        HashMap<String, Object> param = tabInfos.get(0).args;
                        if (param != null) args = (Bundle) param.get("key_data");
                        if (args != null) {
                            if (TextUtils.isEmpty(args.getString("KEY_ACTIONTAG"))) {
                                args.putString("KEY_ACTIONTAG", item.title);
                            }
                            //统计浏览次数
                            StatisticsManager
                                    .getInstance()
                                    .setPageType(1)
                                    .setArgs(args)
                                    .commit(true);
                        }
                    }
                    break;
                }
            }
        } else {
            HashMap<String, Object> map = new HashMap();
            map.put("LOCAL_STORE_HOLD_PAGE", holdPage);
            map.put("key_data", pageArgs);
            tabInfos.add(new TabInfo(cls, "", "", map));
            refreshTabs();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's state is stored under "adapter" so onRestoreInstanceState can hand it back
        // to the same adapter.
        outState.putParcelable("adapter", pagerAdapter.saveState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable parcelable = savedInstanceState.getParcelable("adapter");
        pagerAdapter.restoreState(parcelable, null);
    }

    /**
     * An explicit KEY_JUMP_PAGENAME wins; if it is missing or empty, the name is derived from
     * KEY_ACTION. Without launch extras the result is null.
     */
    @Override
    public String getPageName() {
        if (pageArgs == null) return null;
        String name = pageArgs.getString("KEY_JUMP_PAGENAME");
        if (name == null || name.length() == 0) {
            name = NativeUrlBuilder.getPageNameByAction(pageArgs.getString("KEY_ACTION"));
        }
        return name;
    }

    protected void onLoadPageData(Bundle datas) {
    }

    @Override
    public boolean isTabLevelEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current fragment sees the result before the superclass does, so pages that start
        // their own activities get their answers.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // After request 20002 ends with RESULT_CANCELED or 20003, the profile is fetched again and
        // function type 4 with need_reload refreshes the current page and marks the others for
        // reload.
        if (requestCode == 20002 && (resultCode == Activity.RESULT_CANCELED || resultCode == 20003)) {
            requestProfile();
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 4);
            bundle.putBoolean("need_reload", true);
            doFunction(bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. For back, the current fragment may handle it
        // first; if it is not a BaseFragment or its onBackPress returns false, the activity
        // closes. Either way the back event is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getCurrentFragment();
            if (!(fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPress())) {
                closeWithResult();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the title back button and the back key close with RESULT_CANCELED.
     */
    private void closeWithResult() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Any running fade is cancelled first so two fades never compete for the alpha. With animation
     * the fade starts from the current alpha, so a half-faded title at 0.4 goes to 1 over 200 ms;
     * if the alpha is already 1, or no animation is wanted, it is set at once.
     */
    public void setTitleOpaque(boolean animation) {
        alphaAnimator.cancel();
        if (animation && titleBgImage.getAlpha() != 1) {
            alphaAnimator.setFloatValues(titleBgImage.getAlpha(), 1);
            alphaAnimator.start();
        } else {
            titleBgImage.setAlpha(1f);
        }
        tabStrip.setTransparent(false);
        backButton.setEnable(false);
    }

    /**
     * Mirror of setTitleOpaque with a target of 0. The tab strip and back button are switched to
     * their transparent-state styling.
     */
    public void setTitleTransparent(boolean animation) {
        alphaAnimator.cancel();
        if (animation && titleBgImage.getAlpha() != 0) {
            alphaAnimator.setFloatValues(titleBgImage.getAlpha(), 0);
            alphaAnimator.start();
        } else {
            titleBgImage.setAlpha(0f);
        }
        tabStrip.setTransparent(true);
        backButton.setEnable(true);
    }

    @Override
    public void doFunction(final Bundle bundle) {
        switch (bundle.getInt("function_type")) {
            // With need_reload, the current page's arguments get the flag, the activity-wide
            // needReload is set, and reloadedPages is reset to hold just this page. onPageSelected
            // then refreshes each other page once, on its first selection. The current fragment is
            // refreshed in every case; the casts assume it is both NativePageFragmentforOther and
            // NativeCommonFragment.
            case 4: {
                boolean needReload = bundle.getBoolean("need_reload");
                Fragment currentFragment = null;
                if (getCurrentFragment() != null) {
                    if (needReload) {
                        currentFragment = getCurrentFragment();
                        BaseNativePage nativePage = ((NativePageFragmentforOther) currentFragment).mHoldPage;
                        if (nativePage != null && nativePage.getArguments() != null) {
                            nativePage.getArguments().putBoolean("need_reload", true);
                        }
                        this.needReload = true;
                        reloadedPages.clear();
                        reloadedPages.add(currentPage);
                    }
                    ((NativeCommonFragment) getCurrentFragment()).refresh();
                }
                break;
            }
            // Marks the page side as ready, reports the current tab and asks the handler to
            // re-check the open-VIP button.
            case 11: {
                popRequested = true;
                reportTabExposure();
                mHandler.obtainMessage(HANDLER_MSG_OPENVIP).sendToTarget();
                break;
            }
            case 13: {
                //广告对话框显示过后，不再显示后续的对话框
                synchronized (this) {
                    if (advShowing) {
                        break;
                    }
                    MonthAreaPopDialog.AdvInfo info = (MonthAreaPopDialog.AdvInfo) bundle.getSerializable("KEY_EXTRA_INFO");
                    if (info != null) {
                        Message msg = Message.obtain(mHandler);
                        msg.what = HANDLER_MSG_DIALOG;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                        advShowing = true;
                    }
                    break;
                }
            }
        }
        // Reached for every function type, including those handled above, so the superclass always
        // sees the request as well.
        super.doFunction(bundle);
    }

    /**
     * 显示广告弹窗
     */
    private void showAdvDialog(MonthAreaPopDialog.AdvInfo info) {
        // Shows popDialog only when info is non-null, the dialog exists and it is not already
        // showing; the ad info itself is not used here.
        if (info != null) {
            if (popDialog != null && !popDialog.isShowing()) {
                popDialog.show();
            }
        }
    }

    private void updateOpenVipVisibility() {
        //当两个接口都返回时，确定是否显示openvip悬浮按钮
        if (userInfoLoaded && popRequested) {
            LoginUser loginUser = LoginManager.getLoginState();
            boolean showOpenVip = true;
            if (!LoginManager.isLoggedIn() || NativeMonthAreaActivity.getLoginVipState(loginUser) != 0) {
                showOpenVip = false;
            }
            // The shown statistics fire only on a change from GONE to visible, so repeated checks
            // do not count the same display twice.
            if (openVipView.getVisibility() == View.GONE && showOpenVip) {
                RDM.stat("event_Z617", null, ReaderApplication.getApplicationImp());
                StatReporter.reportShown("pn_homepage", null, null, "jump", "float openvip", null);
            }
            openVipView.setVisibility(showOpenVip ? View.VISIBLE : View.GONE);
            //通知所有的page bottompadding显示状态
            if (pagerAdapter != null) {
                // Every adapter slot is treated as a month-area fragment whose page is a
                // MonthPage; slots with no fragment or no page yet are skipped.
                int count = pagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    NativePageFragmentForMonthArea monthFragment = (NativePageFragmentForMonthArea) pagerAdapter.getFragment(i);
                    if (monthFragment != null) {
                        MonthPage monthPage = (MonthPage) monthFragment.mHoldPage;
                        if (monthPage != null) {
                            monthPage.setBottomPaddingEnabled(showOpenVip);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 unless the user is verified. For a verified user, user type 1 gives 3, and user
     * type 2 gives 1 or 2 matching a VIP level of 1 or 2. Any other combination, such as type 2
     * with level 0, gives 0.
     */
    public static int getLoginVipState(LoginUser loginUser) {
        if (loginUser.isVerified(ReaderApplication.getApplicationImp())) {
            if (loginUser.getUserType(ReaderApplication.getApplicationImp()) == 1) {
                return 3;
            } else if (loginUser.getUserType(ReaderApplication.getApplicationImp()) == 2) {
                if (loginUser.getVipLevel(ReaderApplication.getApplicationImp()) == 1) {
                    return 1;
                } else if (loginUser.getVipLevel(ReaderApplication.getApplicationImp()) == 2) {
                    return 2;
                }
            }
        }
        return 0;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case HANDLER_MSG_DIALOG: {
                showAdvDialog((MonthAreaPopDialog.AdvInfo) msg.obj);
                return true;
            }
            case HANDLER_MSG_OPENVIP: {
                updateOpenVipVisibility();
                return true;
            }
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * The title fades only while scrolling between two pages whose banner visibility differs. For
     * example, with currentPage 1 and a drag toward page 0 at offset 0.3, middlePosition is 0.3;
     * if page 0's banner is visible the alpha becomes 0.3 and reaches 0 when page 0 settles.
     * Toward page 2 at offset 0.4 with page 2's banner visible, the alpha is 0.6, reaching 0 at
     * page 2.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float middlePosition = position + positionOffset;
        boolean titleShouldOpaque = ((NativePageFragmentForMonthArea) getCurrentFragment()).isCanSeeBanner();
        if (middlePosition < currentPage && middlePosition > currentPage - 1) {
            // 滑向上一个页面，按两页banner可见性的差异渐变标题背景
            if (currentPage - 1 >= 0) {
                boolean lastPageShouldOpaque = ((NativePageFragmentForMonthArea) pagerAdapter.getFragment(currentPage - 1)).isCanSeeBanner();
                if (titleShouldOpaque != lastPageShouldOpaque) {
                    if (lastPageShouldOpaque) {
                        titleBgImage.setAlpha(positionOffset);
                    } else {
                        titleBgImage.setAlpha(1 - positionOffset);
                    }
                }
            }
        } else if (middlePosition > currentPage && middlePosition < currentPage + 1) {
            // 滑向下一个页面，按两页banner可见性的差异渐变标题背景
            if (currentPage + 1 < pagerAdapter.getCount()) {
                boolean nextPageShouldOpaque = ((NativePageFragmentForMonthArea) pagerAdapter.getFragment(currentPage + 1)).isCanSeeBanner();
                if (titleShouldOpaque != nextPageShouldOpaque) {
                    // 没有banner过渡到有banner
                    if (nextPageShouldOpaque) {
                        titleBgImage.setAlpha(1 - positionOffset);
                    }// 有banner过渡到没有banner
                    else {
                        titleBgImage.setAlpha(positionOffset);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The F332 statistic is sent only when this screen was opened with pn_homepage as its
        // source.
        if (!TextUtils.isEmpty(pageSource)) {
            if (pageSource.equals("pn_homepage")) {
                RDM.stat("event_F332", null, ReaderApplication.getApplicationImp());
            }
        }
        NativePageFragmentForMonthArea fragmentFor4tab = (NativePageFragmentForMonthArea) getCurrentFragment();
        if (fragmentFor4tab == null) {
            return;
        }
        // While a reload is pending, each page is refreshed without pull-down only on its first
        // selection; reloadedPages records which pages are done.
        if (needReload) {
            if (!reloadedPages.contains(position)) {
                reloadedPages.add(position);
                fragmentFor4tab.refreshWithoutPulldown(true);
            }
        }

        // Snaps the title to match the new page with no animation: transparent when its banner can
        // be seen, opaque otherwise.
        if (fragmentFor4tab.isCanSeeBanner()) {
            setTitleTransparent(false);
        } else {
            setTitleOpaque(false);
        }
        // Exposure, banner motion and the tab report run only on an actual change of page, not
        // when the same index is selected again.
        if (currentPage != position) {
            currentPage = position;
            fragmentFor4tab.pageExposure();
            fragmentFor4tab.startAdvBannerMoving();

            reportTabExposure();
        }
    }

    /**
     * Maps currentPage back to the config item's action tag. Returns null when there is no config,
     * the item list is empty or the index is past its end.
     */
    public String getCurrentTabId() {
        NativePageConfig pageConfig = holdPage.getPageData();
        if (pageConfig != null) {
            List<NativePageConfig.NativePageConfigItem> items = pageConfig.getItems();
            if (items != null && !items.isEmpty() && currentPage < items.size()) {
                NativePageConfig.NativePageConfigItem item = items.get(currentPage);
                return item.actionTag;
            }
        }
        return null;
    }

    /**
     * Known tab ids map to an origin code: homepage_boy gives "0", homepage_girl gives "1" and
     * homepage_pub gives "2". For an unknown or missing id, position decides: page 0 gives "0",
     * page 1 gives "2", page 2 gives "1" and any later page gives "2". For example, an untagged
     * tab at position 2 is reported as "1".
     */
    private void reportTabExposure() {
        String tabId = getCurrentTabId();
        String tabType = null;
        if (tabId != null) {
            if ("homepage_boy".equals(tabId)) {
                tabType = "0";
            } else if ("homepage_girl".equals(tabId)) {
                tabType = "1";
            } else if ("homepage_pub".equals(tabId)) {
                tabType = "2";
            }
        }
        if (TextUtils.isEmpty(tabType)) {
            switch (currentPage) {
                case 0:
                    tabType = "0";
                    break;
                case 1:
                    tabType = "2";
                    break;
                case 2:
                    tabType = "1";
                    break;
                default:
                    tabType = "2";
                    break;
            }
        }
        Map<String, String> ext = new HashMap<String, String>(1);
        ext.put("origin", tabType);
        RDM.stat("event_Z612", ext, this);

        // The page's own statistics are reported only when the current fragment and its hold page
        // both exist.
        NativePageFragmentForMonthArea currFragment = (NativePageFragmentForMonthArea) getCurrentFragment();
        if (currFragment == null || currFragment.mHoldPage == null) return;
        currFragment.mHoldPage.reportStat();
    }
}
