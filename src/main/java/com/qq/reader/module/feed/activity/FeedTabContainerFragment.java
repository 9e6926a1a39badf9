/*
 * Hosts the feed tab pager on the main screen: it loads the list of FeedTabInfo tabs, relays
 * app-wide broadcasts (login, logout, profile, preference change, ad lists) to every FeedTabHost
 * child, and drives timed extras such as the first-enter and red-dot tab strip animations, a
 * floating entrance image and a brand expansion overlay. Most deferred work goes through the
 * shared mHandler, either as posted Runnables or as message codes 1, 8012 and 8000006 handled in
 * handleMessageImp. A broadcast receiver is registered in onViewCreated and removed in
 * onDestroyView, while IOnResume and IOnPause pair up ad refresh, brand expansion pause/resume and
 * world news registration. The timestamps lastFeedTime and lastAutoCheck throttle network
 * refreshes and automatic tab re-checks across resumes.
 */
package com.qq.reader.module.feed.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig.AppConfigPrefs;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.web.js.JsAdEvent;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.BrandExpansionHelper;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.loader.FeedTabLoader;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.strategy.HomeTabWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.FloatingFadeAnimView;
import com.qq.reader.view.dialog.AdvDialogManager;
import com.tencent.theme.SkinnableActivityProcesser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeedTabContainerFragment extends AbsTabContainerFragment implements JsAdEvent.TouchListener, EventListener, WorldNewsProvider {

    /**
     * Set to true once checkEnterActionRunnable has run doFirstEnterAnimation; together with
     * serverDataBack and needCHeckRedDot it gates the auto re-check scheduled in IOnResume.
     */
    private boolean checkFirstEnter;

    /**
     * Raised from outside through setIsNeedCheckRedDot and cleared at the end of every IOnResume,
     * so it requests at most one auto re-check per resume.
     */
    private boolean needCHeckRedDot;

    /**
     * Threshold, about two thirds, compared in isNeedShowBrandEntrance against how much of the top
     * bar is still showing.
     */
    public static final float TITLE_BAR_ANIMATION_FACTOR = 0.6666667f;

    private DebouncedClickListener rookieEntranceClickListener;
    private FloatingFadeAnimView mEntranceView;
    private View mOperatingActivityCloseView;

    /**
     * Guards the rookie entrance fade so it plays once per showing; it is reset by
     * setHidden(false) and doRookieGiftRefresh, and set by setHidden(true) so no fade plays while
     * the fragment is hidden.
     */
    private boolean hasShowRookieAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_tab_container_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doRegistReceiver();

        // Lets the pager decide per gesture whether to steal touches: while a web ad reports a
        // touch through setTouched(true) the flag is false, so the ad content keeps the gesture,
        // and onTouchFinished restores interception for the next gesture.
        mViewPager.setShouldIntercept(new WebAdViewPager.TouchInterceptor() {
            @Override
            public boolean shouldIntercept() {
                return mShouldIntercept;
            }

            @Override
            public void onTouchFinished() {
                mShouldIntercept = true;
            }
        });

        // Start every view creation in the intercepting state, regardless of any value left over
        // from an earlier view.
        mShouldIntercept = true;

        mTabStrip.setOnTabClickForStat(new PagerSlidingTabStrip.OnTabClickForStatListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Any failure here (index out of range, missing "key_data" bundle, wrong type)
                    // is swallowed by the catch below, so a bad tab only loses its click report
                    // and never breaks the tab switch.
                    FeedTabInfo feedTabInfo = mTabInfos.get(position);
                    String title = feedTabInfo.getTitle();
                    // Tabs without a title are reported under a fixed fallback label so the stat
                    // row is never empty.
                    if (TextUtils.isEmpty(title)) {
                        title = "活动";
                    }
                    StatReporter.reportClicked(((Bundle) feedTabInfo.getArgs().get("key_data")).getString("KEY_JUMP_PAGENAME"), null, title, "aid", feedTabInfo.getId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mEntranceView = (FloatingFadeAnimView) mRootView.findViewById(R.id.operating_activity_entrance);
        mOperatingActivityCloseView = mRootView.findViewById(R.id.operating_activity_close_view);
        // Closing the operating-activity entrance stores today's date under the same key that
        // loadOperatingAdv checks with isClosedToday, so the entrance stays hidden for the rest of
        // the day.
        mOperatingActivityCloseView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideEntranceView();
                AdvItem.saveCloseDate(getApplicationContext(), "FEED_ADV_OPERATING_ACTIVITY_DATE");
            }
        });
    }

    /**
     * Tells every child FeedTabHost that the user profile has arrived, passing the id of the
     * currently selected tab so each child can tell whether it is the active one; nothing is sent
     * when currentPosition is outside the tab list.
     */
    private void dispatchUserProfileBack() {
        try {
            int count = mTabInfos.size();
            FeedTabInfo info;
            if (currentPosition < count && currentPosition >= 0) {
                info = mTabInfos.get(currentPosition);
            } else {
                return;
            }
            String id = info.getId();
            for (int i = 0; i < count; i++) {
                // Pages not yet created by the adapter come back as non-FeedTabHost (or null) and
                // fail the instanceof check, so only live tab fragments are notified.
                BaseFragment fragment = mPagerAdapter.getFragment(i);
                if (fragment instanceof FeedTabHost) {
                    (((FeedTabHost) fragment)).onUserProfileBack(id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies each created FeedTabHost child that the reading preference changed; triggered by
     * the switchGeneAction broadcast.
     */
    private void dispatchGeneChange() {
        int count = mTabInfos.size();
        for (int i = 0; i < count; i++) {
            BaseFragment fragment = mPagerAdapter.getFragment(i);
            if (fragment instanceof FeedTabHost) {
                ((FeedTabHost) fragment).onGeneChanged();
            }
        }
    }

    /**
     * Fans login or logout out to every created FeedTabHost child; login comes from the login-ok
     * broadcast, logout from loginOutAction.
     */
    private void dispatchLoginStateChange(boolean isLogin) {
        int count = mTabInfos.size();
        for (int i = 0; i < count; i++) {
            BaseFragment fragment = mPagerAdapter.getFragment(i);
            if (fragment instanceof FeedTabHost) {
                if (isLogin) {
                    ((FeedTabHost) fragment).onLogin();
                } else {
                    ((FeedTabHost) fragment).onLogout();
                }
            }
        }
    }

    /**
     * Registers commonReceiver for the six actions it handles; paired with doUnregistReceiver in
     * onDestroyView, so the receiver lives only as long as the fragment's view.
     */
    private void doRegistReceiver() {
        Context context = getActivity();
        if (context != null) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.qq.reader.loginok");
                intentFilter.addAction(AppConfig.actGotAction);
                intentFilter.addAction(AppConfig.switchGeneAction);
                intentFilter.addAction(AppConfig.loginOutAction);
                intentFilter.addAction(AppConfig.loginGetProfileAction);
                intentFilter.addAction(AppConfig.allAdvAction);
                // Registration errors are caught and printed so view creation carries on even if
                // the receiver cannot be attached.
                context.registerReceiver(commonReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of doRegistReceiver; skipped when the fragment is no longer attached, since
     * getActivity() is then null.
     */
    private void doUnregistReceiver() {
        Context context = getActivity();
        if (context != null) {
            context.unregisterReceiver(commonReceiver);
        }
    }

    @Override
    protected String getTabLocation() {
        return "feed";
    }

    @Override
    protected String getTabUrl() {
        // Expects the fragment to have been created with an arguments bundle carrying the
        // "SERVER_URL" entry.
        Bundle arguments = getArguments();
        return arguments.getString("SERVER_URL");
    }

    @Override
    protected void onTabInfoBack(List<FeedTabInfo> infos, boolean isCacheData, int pageIndex) {
        if (pageIndex > 0) {
            if (!isCacheData) {
                if (mTabInfos.size() == 0) {
                    if (infos != null && infos.size() != 0) {
                        mTabInfos.addAll(infos);
                    }
                } else {
                    if (infos != null && infos.size() > 0) {
                        mTabInfos.clear();
                        mTabInfos.addAll(infos);
                    }
                }
            } else {
                if (mTabInfos.size() == 0) {
                    if (infos != null && infos.size() > 0) {
                        mTabInfos.addAll(infos);
                    }
                } else {
                    if (infos != null && infos.size() > 0) {
                        mTabInfos.clear();
                        mTabInfos.addAll(infos);
                    }
                }
            }
        }
        // Records whether the latest tab data came from the server; bindViewOnDataReady and
        // IOnResume read this flag.
        serverDataBack = !isCacheData;

        // Only the first page of fresh server data schedules the enter animation; removing the
        // pending callback first means repeated arrivals within two seconds still run it just
        // once, 2000 ms after the last one.
        if (pageIndex == 0 && serverDataBack) {
            mHandler.removeCallbacks(checkEnterActionRunnable);
            mHandler.postDelayed(checkEnterActionRunnable, 2000);
        }
    }

    /**
     * After the base class binds the views, re-arms the two-second first-enter animation if server
     * data is already in, again cancelling any pending run so it fires once.
     */
    @Override
    protected void bindViewOnDataReady(boolean requestNetData) {
        super.bindViewOnDataReady(requestNetData);
        if (serverDataBack) {
            mHandler.removeCallbacks(checkEnterActionRunnable);
            mHandler.postDelayed(checkEnterActionRunnable, 2000);
        }
    }

    @Override
    protected boolean autoCheckNetTabOnceWhenNetDataBack() {
        return false;
    }

    /**
     * Deferred wrapper so the first-enter animation can be scheduled, cancelled in IOnPause, and
     * de-duplicated via removeCallbacks.
     */
    private Runnable checkEnterActionRunnable = new Runnable() {
        @Override
        public void run() {
            doFirstEnterAnimation();
        }
    };

    /**
     * Deferred red-dot animation, posted by checkAutoCheckRunnable either at once or two seconds
     * later.
     */
    private Runnable checkRedDotRunnable = new Runnable() {
        @Override
        public void run() {
            doRedDotAnimation();
        }
    };

    /**
     * Re-checks the current tab; when reCheckCurrentTab reports work was done, the red-dot
     * animation waits 2000 ms and the auto-check clock restarts, otherwise the red-dot animation
     * is posted at once.
     */
    private Runnable checkAutoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (reCheckCurrentTab(true)) {
                mHandler.postDelayed(checkRedDotRunnable, 2000);
                lastAutoCheck = System.currentTimeMillis();
            } else {
                mHandler.post(checkRedDotRunnable);
            }
        }
    };

    /**
     * Read by the pager's TouchInterceptor; false only between a web ad touch (setTouched(true))
     * and the end of that gesture or onStop.
     */
    private boolean mShouldIntercept = true;

    /**
     * Routes app-wide broadcasts to this fragment; every branch runs inside one try so a malformed
     * intent is only logged.
     */
    BroadcastReceiver commonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.qq.reader.loginok".equals(action)) {
                    boolean loginOk = intent.getBooleanExtra("loginSuccess", false);
                    intent.getBooleanExtra("hasLogin", false);
                    // Only a successful login is forwarded; a login-ok broadcast with loginSuccess
                    // false or missing does nothing.
                    if (loginOk) {
                        dispatchLoginStateChange(true);
                    }
                } else if (AppConfig.actGotAction.equals(action)) {
                    RDM.stat("event_A188", null, getApplicationContext());
                    StatisticsManager.getInstance().commit("event_A188", null);
                    RDM.stat("event_A184", null, getApplicationContext());
                    StatisticsManager.getInstance().commit("event_A184", null);

                    RDM.stat("event_A189", null, getApplicationContext());
                    StatisticsManager.getInstance().commit("event_A189", null);
                } else if (AppConfig.switchGeneAction.equals(action)) {
                    dispatchGeneChange();
                } else if (AppConfig.loginOutAction.equals(action)) {
                    // On logout the tab list is refreshed from the network only while the rookie
                    // presenter is available, before the children are told about the logout.
                    if (RookiePresenter.getInstance().isAvailable()) {
                        refreshTabInfoWithNet(true, 100);
                    }
                    dispatchLoginStateChange(false);
                } else if (AppConfig.loginGetProfileAction.equals(action)) {
                    dispatchUserProfileBack();
                } else if (AppConfig.allAdvAction.endsWith(action)) {
                    mHandler.sendEmptyMessage(8012);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Time of the last automatic tab re-check or red-dot animation; starts at construction, so the
     * ten-minute rule in IOnResume first applies ten minutes after the fragment is created.
     */
    private long lastAutoCheck = System.currentTimeMillis();

    @Override
    public void IOnResume() {
        super.IOnResume();
        ScreenModeUtils.setStatusBarLightMode(getFromActivity());

        // Schedules an auto re-check one second later either when fresh server data exists, the
        // first-enter animation has run and a red-dot check was requested, or when more than
        // 600000 ms (10 minutes) have passed since lastAutoCheck; for example, resuming 11 minutes
        // after the last check qualifies on time alone.
        if ((serverDataBack && checkFirstEnter && needCHeckRedDot) || System.currentTimeMillis() - lastAutoCheck > 10 * 60 * 1000) {
            mHandler.postDelayed(checkAutoCheckRunnable, 1000);
            lastAutoCheck = System.currentTimeMillis();
        }
        // The preference-type stat is delayed one second and carries the current preference value
        // as the "prefer" parameter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("prefer", "" + AppConfigPrefs.getPreferType(getApplicationContext()));
                RDM.stat("event_C63", map, getApplicationContext());
                CommStat.add(62, 2);
                StatisticsManager.getInstance().commit("event_C63", map);
            }
        }, 1000);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show4TabDialog();
            }
        });
        configEntranceView();
        // Message 1 reaches handleMessageImp after 1500 ms to request ads and the medal popup.
        mHandler.sendEmptyMessageDelayed(1, 1500);

        // Ad refresh for slot 1 is enabled while resumed and switched off again in IOnPause.
        AdvManager.setAdvRefreshEnabled(1, true);
        // isNeedUpdateFeed is true only when more than three minutes have passed since the last
        // recorded feed time, and it restarts that clock when it says yes.
        if (isNeedUpdateFeed()) {
            refreshTabInfoWithNet(false, 2000);
        }
        // isInit only marks the period before the first resume or pause; once either runs it stays
        // false.
        if (isInit) {
            isInit = false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showBrandExpansionWhenResume();
            }
        });
        // The one-shot red-dot request is consumed here whether or not the auto re-check above was
        // scheduled.
        needCHeckRedDot = false;
        checkRedDotForMainTab();
        //世界观START
        WorldNewsController.getInstance().register(this);
        //世界观END
    }

    /**
     * Scans all tabs for a visible red dot, stopping at the first one, and stores the result in
     * hasRedDotLastState as 1 or 0; an empty or null tab list yields 0.
     */
    private void checkRedDotForMainTab() {
        boolean hasDot = false;
        if (mTabInfos != null) {
            Iterator<FeedTabInfo> iterator = mTabInfos.iterator();
            while (iterator.hasNext()) {
                FeedTabInfo next = iterator.next();
                RedDot redDot = next.getRedDot();
                if (redDot != null && redDot.isVisible()) {
                    hasDot = true;
                    break;
                }
            }
        }
        // The state is only written when it is still unknown (-1) or differs from the new result,
        // so after the call it always equals the current result.
        if (hasRedDotLastState == -1 || hasRedDotLastState != (hasDot ? 1 : 0)) {
            if (hasDot) {
                hasRedDotLastState = 1;
            } else {
                hasRedDotLastState = 0;
            }
        }
    }

    /**
     * Tri-state red-dot flag: -1 before the first check, then 1 if any tab shows a visible red
     * dot, otherwise 0.
     */
    private int hasRedDotLastState = -1;

    @Override
    protected void calledOnPageSelected(FeedTabInfo info) {
        super.calledOnPageSelected(info);
        // The red-dot scan waits one second after a page change, giving the newly selected tab
        // time to update its red-dot state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkRedDotForMainTab();
            }
        }, 1000);
    }

    /**
     * Asks the tab loader for a tab carrying a red dot and, if the index is inside the current tab
     * list, plays that tab's red-dot animation and restarts the ten-minute auto-check clock;
     * returns whether an animation was played.
     */
    private boolean doRedDotAnimation() {
        int index = mTabLoader.findRedDotIndex(mTabInfos, true);
        if (index >= 0 && index < mTabInfos.size()) {
            Logger.i("TABENTER", "doRedDotAnimation " + index);
            mTabStrip.playRedDotAnimation(index, false);
            lastAutoCheck = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Plays the tab strip enter animation only once: the "feed_enter" red-dot key serves as a
     * persisted marker, added the first time so later calls find it and return false.
     */
    private boolean doFirstEnterAnimation() {
        checkFirstEnter = true;
        if (!RedDotManager.getInstance().hasRedDot("feed_enter")) {
            RedDotManager.getInstance().addRedDot("feed_enter");
            mTabStrip.playEnterAnimation();
            Logger.i("TABENTER", "doFirstEnterAnimation");
            return true;
        }
        return false;
    }

    /**
     * Time of the last handled main-tab click, compared in message 8000006 against the double-tap
     * timeout.
     */
    private long mLastClickMainTab = System.currentTimeMillis();

    /**
     * When the title bar hides, the brand expansion entrance becomes visible; onTitleShow does the
     * opposite.
     */
    @Override
    protected void onTitleHide() {
        super.onTitleHide();
        if (mBrandExpansionHelper != null) {
            mBrandExpansionHelper.setEntranceHidden(false);
        }
    }

    @Override
    protected void onTitleShow() {
        super.onTitleShow();
        if (mBrandExpansionHelper != null) {
            mBrandExpansionHelper.setEntranceHidden(true);
        }
    }

    /**
     * Maps the stored preference type to a default tab id: 2 gives "100003", 3 gives "100004", 1
     * falls through to "100002"; for values outside 1..3 the fallback preference decides, where 2
     * gives "100003" and anything else "100002".
     */
    @Override
    protected String getDefaultSelectedId() {
        int index = AppConfigPrefs.getPreferType(ReaderApplication.getApplicationImp());
        if (index > 0 && index <= 3) {
            if (index == 2) {
                return "100003";
            } else if (index == 3) {
                return "100004";
            }
        } else {
            if (AppConfigPrefs.getFallbackPreferType(ReaderApplication.getApplicationImp()) == 2) {
                return "100003";
            }
        }
        return "100002";
    }

    @Override
    public void createTabInfoParser() {
        mTabInfoParser = FeedTabLoader.createParser();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    private BrandExpansionHelper mBrandExpansionHelper;

    /**
     * Removes the brand expansion overlay if it is still showing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBrandExpansionHelper != null) {
            if (mBrandExpansionHelper.isShowing()) {
                mBrandExpansionHelper.dismiss();
            }
        }
    }


    /**
     * While audio is playing in the floating widget the entrance view is hidden; when floating
     * stops, the entrance configuration is re-run.
     */
    @Override
    public void onAudioFloatingStateChange(int activityId, long pageId, boolean flag, String attachPageId) {
        Logger.i("audio-state", "current_state:" + flag);
        if (flag) {
            hideEntranceView();
        } else {
            configEntranceView();
        }
        super.onAudioFloatingStateChange(activityId, pageId, flag, attachPageId);
    }

    /**
     * Unregisters the receiver registered in onViewCreated so broadcasts stop once the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnregistReceiver();
    }


    private void configEntranceView() {
        if (AudioFloatingManager.getInstance().isFloating() || !isNeedShowBrandEntrance()) {
        }
    }

    @Override
    protected int getSupportDialogType() {
        // Starts from AdvDialogManager.flagMask and clears the bits of 0x2c (0x04, 0x08 and 0x20),
        // leaving every other dialog type the mask allows.
        return AdvDialogManager.flagMask & ~0x2c;
    }

    /**
     * Requests a red-dot driven auto re-check at the next IOnResume; the flag is consumed there.
     */
    public void setIsNeedCheckRedDot(boolean needCHeckRedDot) {
        this.needCHeckRedDot = needCHeckRedDot;
    }

    /**
     * Time of the last feed refresh decision; -1 means isNeedUpdateFeed has not run yet.
     */
    long lastFeedTime = -1;

    /**
     * Hiding marks the rookie fade as already shown, and showing again clears it, so the fade can
     * replay the next time the entrance image loads while visible.
     */
    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        if (hidden) {
            hasShowRookieAnim = true;
        } else {
            hasShowRookieAnim = false;
        }

    }

    /**
     * True when the last tab data came from the server rather than cache.
     */
    boolean serverDataBack;
    /**
     * True until the first IOnResume or IOnPause.
     */
    boolean isInit = true;

    /**
     * After the base refresh, the rookie fade is re-armed and the entrance reconfigured; when an
     * animated refresh is requested and the rookie presenter is available the tab list is also
     * refreshed from the network.
     */
    @Override
    protected void doRookieGiftRefresh(boolean onlyAdv, boolean animation) {
        super.doRookieGiftRefresh(onlyAdv, animation);
        hasShowRookieAnim = false;
        configEntranceView();
        if (animation && RookiePresenter.getInstance().isAvailable()) {
            refreshTabInfoWithNet(true, 100);
        }
    }

    /**
     * Binds the rookie entrance: clicks open the item's jump URL and report event_A262 with its
     * origin, and once the image loads the entrance is shown, its close button hidden, the fade
     * played once, and event_A261 reported.
     */
    private void showRookieEntrance(final RookieAdvItem item) {
        if (mEntranceView != null) {
            rookieEntranceClickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        RookiePresenter.getInstance().openUrl(getActivity(), item.jumpUrl);
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", String.valueOf(item.origin));
                        RDM.stat("event_A262", params, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        Logger.e("Error", e.getMessage());
                    }
                }
            };
            mEntranceView.setOnClickListener(rookieEntranceClickListener);
            mEntranceView.clearAnimation();
            // Both Glide callbacks post their UI work to mHandler and return false, leaving Glide
            // to update the target view as it normally would.
            ImageLoader.getInstance(this).displayImage(item.imageUrl, mEntranceView,
                    new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideEntranceView();
                                }
                            });
                            return false;
                        }


                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable model, String url,
                                         Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Visibility is only changed when it differs, avoiding
                                    // needless layout passes on repeated loads.
                                    if (mEntranceView.getVisibility() != View.VISIBLE) {
                                        mEntranceView.setVisibility(View.VISIBLE);
                                    }
                                    if (mOperatingActivityCloseView != null && mOperatingActivityCloseView.getVisibility() != View.GONE) {
                                        mOperatingActivityCloseView.setVisibility(View.GONE);
                                    }
                                    if (!hasShowRookieAnim) {
                                        hasShowRookieAnim = true;
                                        mEntranceView.setAnimationController(new FloatingFadeAnimView.FadeAnimationController(mEntranceView,
                                                0));
                                        mEntranceView.startFadeAnimation();
                                    }
                                    Map<String, String> params = new HashMap<>();
                                    params.put("origin", String.valueOf(item.origin));
                                    RDM.stat("event_A261", params, ReaderApplication.getApplicationImp());
                                }
                            });
                            return false;
                        }
                    });
        }
    }

    /**
     * Shows the first ad of position "103187" in the entrance view unless it was closed today;
     * with no ads or a closed-today mark the entrance is hidden.
     */
    private void loadOperatingAdv() {
        List<AdvItem> lstAdv = null;
        lstAdv = AdvManager.getInstance(getApplicationContext()).getAdvList("103187");
        if (lstAdv != null && lstAdv.size() > 0){
            final AdvItem item = lstAdv.get(0);
            if (!AdvItem.isClosedToday(getApplicationContext(), "FEED_ADV_OPERATING_ACTIVITY_DATE")) {
                String imageUrl = item.getImageUrl();
                ImageLoader.getInstance(this).displayImage(imageUrl, mEntranceView,
                        new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideEntranceView();
                                    }
                                });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable model, String url,
                                             Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Display types 0 and 2 show the entrance together with its close
                                // button; any other type leaves visibility unchanged.
                                switch (item.getDisplayType()) {
                                    case 0:
                                        showOperatingEntranceView();
                                        break;
                                    case 2:
                                        showOperatingEntranceView();
                                        break;
                                    default:
                                        break;
                                }
                                // Each successful image load reports event_F98 with the ad id;
                                // failures inside the report are ignored.
                                if (item != null) {
                                    try {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("origin", String.valueOf(item.getId()));
                                        RDM.stat("event_F98", params, getApplicationContext());
                                    } catch (Exception e) {

                                    }
                                }
                                return false;
                            }
                        });

                mEntranceView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // 登录操作
                        if (!LoginManager.isLoggedIn() && item.isNeedLogin()) {
                            LoginCallback2 loginCallback2 = new LoginCallback2() {
                                @Override
                                public void onLoginResult(int i) {
                                    switch (i) {
                                        case 1:
                                            handleOpratingAdvViewOnClick(item);
                                            break;
                                    }
                                }
                            };
                            Message message = mHandler.obtainMessage();
                            message.obj = loginCallback2;
                            message.what = 300026;
                            mHandler.sendMessage(message);
                        } else {
                            handleOpratingAdvViewOnClick(item);
                        }
                        // The click report event_F99 is sent on every click, including those that
                        // first go through login.
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("origin", String.valueOf(item.getId()));
                            RDM.stat("event_F99", params, getApplicationContext());
                        } catch (Exception e) {

                        }

                    }
                });
            } else {
                hideEntranceView();
            }
        } else {
            hideEntranceView();
        }

    }

    /**
     * Compares how much of the top bar is hidden with the current page's scroll; e.g. topBarHeight
     * -60 and scroll 300 give 1 - 60/300 = 0.8, above the two-thirds factor, so the entrance may
     * show. Pages that are not FeedTabHost always return false.
     */
    private boolean isNeedShowBrandEntrance() {
        int topBarTransY = topBarHeight;
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof FeedTabHost) {
            int currentScrollY = ((FeedTabHost) fragment).getCurrentScrollY();
            float scrollY = Math.abs(topBarTransY);
            // Float division, so a zero scroll gives an infinite or NaN ratio rather than an
            // exception.
            float ratio = 1 - scrollY / currentScrollY;
            return ratio > TITLE_BAR_ANIMATION_FACTOR;
        }
        return false;
    }

    /**
     * Builds the brand expansion only while the fragment is visible.
     */
    private void checkAndShowBrandExpansion() {
        if (isVisible()) {
            createBrandExpansion();
        }
    }

    /**
     * Creates at most one BrandExpansionHelper per fragment, and only when no ad dialog is busy,
     * the feature is enabled and the host activity is alive.
     */
    private void createBrandExpansion() {
        if (!AdvDialogManager.getInstance().isBusy() && BrandExpansionHelper.isEnabled()) {
            if (getActivity() != null && !getActivity().isFinishing() && mBrandExpansionHelper == null) {
                FragmentActivity activity = getActivity();
                String tag = null;
                if (activity != null) {
                    if (activity instanceof ReaderBaseActivity) {
                        // The helper is tagged with the activity's unique tag when it is a
                        // ReaderBaseActivity, else with its toString value.
                        tag = ((ReaderBaseActivity) activity).getUniqueTag();
                    } else {
                        tag = activity.toString();
                    }
                }
                mBrandExpansionHelper = new BrandExpansionHelper((ViewGroup) (getActivity().findViewById(android.R.id.content)), getHandler(), tag);
                // When the overlay hides, its entrance is brought back only if the fragment is
                // visible and the scroll position allows the entrance.
                mBrandExpansionHelper.setOnHideListener(new BrandExpansionHelper.OnHideListener() {
                    @Override
                    public void onHide() {
                        if (isVisible() && isNeedShowBrandEntrance()) {
                            mBrandExpansionHelper.setEntranceHidden(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * On resume an existing helper is un-hidden and resumed; without one, a new helper may be
     * created; nothing happens while the scroll position rules the entrance out.
     */
    private void showBrandExpansionWhenResume() {
        if (isNeedShowBrandEntrance()) {
            if (mBrandExpansionHelper != null) {
                mBrandExpansionHelper.setEntranceHidden(false);
                mBrandExpansionHelper.resume();
            } else {
                checkAndShowBrandExpansion();
            }
        }
    }

    /**
     * Opens the ad's action URL through URLCenter; errors are logged, and nothing happens once the
     * fragment is detached.
     */
    private void handleOpratingAdvViewOnClick(AdvItem item) {
        if (getActivity() != null) {
            String showUrl = item.getActionUrl();
            try {
                URLCenter.excuteURL(getActivity(), showUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the entrance and its close button together; hideEntranceView is the exact inverse.
     */
    private void showOperatingEntranceView() {
        if (mEntranceView != null) {
            mEntranceView.setVisibility(View.VISIBLE);
            mEntranceView.clearAnimation();
        }
        if (mOperatingActivityCloseView != null) {
            mOperatingActivityCloseView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEntranceView() {
        if (mEntranceView != null) {
            mEntranceView.setVisibility(View.GONE);
            mEntranceView.clearAnimation();
        }
        if (mOperatingActivityCloseView != null) {
            mOperatingActivityCloseView.setVisibility(View.GONE);
        }
    }

    //世界观START

    /**
     * 显示策略
     */
    @Override
    public WorldNewsStrategy getShowWorldNewsStrategy() {
        return new HomeTabWorldNewsStrategy();
    }

    /**
     * 当前是否可以展示
     */
    public boolean isWorldNewsCanShow() {
        // World news may show only when no ad dialog is busy and stat reporting is off.
        return !(AdvDialogManager.getInstance().isBusy() || AppConfig.enableStatReport);
    }

    public int getPageOrigin() {
        return 1;
    }

    /**
     * Returns null when detached or when the activity is finishing, so callers get no dying
     * context.
     */
    public Context getWorldNewsContext() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return null;
    }

    //世界观END
    public boolean isNeedUpdateFeed() {
        if (lastFeedTime < 0) {
            lastFeedTime = System.currentTimeMillis();
            return false;
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastFeedTime > 1000 * 60 * 3) {
                lastFeedTime = nowTime;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A web ad touch turns interception off so the ad receives the gesture.
     */
    @Override
    public void setTouched(boolean touched) {
        mShouldIntercept = !touched;
    }

    /**
     * Does nothing with either argument.
     */
    public void doFunction(FeedTabContainerFragment feedTabContainerFragment, Bundle bundle) {

    }


    /**
     * @return 如果处理了消息，return true
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        // Message codes: 1 comes from IOnResume, 8012 from the all-ads broadcast, 8000006 from the
        // login result in doFunction; anything else is passed to the base class.
        switch (msg.what) {
            case 1:
                // Ads and the medal popup are requested only when popups are allowed; the message
                // counts as handled either way.
                if (DisplayUtils.canShowPopup(getApplicationContext())) {
                    AdvManager adMg = AdvManager.getInstance(getApplicationContext());
                    adMg.requestAdv();
                    MedalPopupController.getPopupMedal();
                }
                return true;
            // A new ad list can change the brand expansion, the tab dialog and the entrance, so
            // all three are re-evaluated.
            case 8012: {
                checkAndShowBrandExpansion();
                show4TabDialog(16);
                configEntranceView();
                return true;
            }
            case 8000006: {
                long now = System.currentTimeMillis();
                // A repeat within the double-tap timeout is ignored, and the timestamp is updated
                // on every message, so steady rapid repeats keep being skipped; with a 300 ms
                // timeout, clicks at 0, 200 and 600 ms dispatch at 0 and 600 only.
                if (now - mLastClickMainTab > ViewConfiguration.getDoubleTapTimeout()) {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment instanceof FeedTabHost) {
                        FeedTabInfo info = mTabInfos.get(mTabStrip.getCurrentPagerViewItem());
                        ((FeedTabHost) fragment).onFeedTabClick(info.getId());
                    }
                }
                mLastClickMainTab = now;
                return true;
            }
        }
        return super.handleMessageImp(msg);
    }


    /**
     * Ignores its argument and returns the shared handler.
     */
    public Handler getHandler(FeedTabContainerFragment feedTabContainerFragment) {
        return mHandler;
    }

    /**
     * Ignores the fragment argument and delegates to onKeyDown(int, KeyEvent).
     */
    public boolean onKeyDown(FeedTabContainerFragment feedTabContainerFragment, int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    /**
     * Back first closes a showing brand overlay, then lets the current page consume it, and
     * otherwise switches the host MainActivity to "bookstand_tab"; back always returns true, other
     * keys false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBrandExpansionHelper != null && mBrandExpansionHelper.isShowing()) {
                mBrandExpansionHelper.dismiss();
                return true;
            }
            RDM.stat("event_C4", null, ReaderApplication.getApplicationImp());
            BaseFragment fragment = getCurrentFragment();
            boolean consume = false;
            if (fragment != null) {
                consume = fragment.onBackPress();
            }
            if (!consume && getActivity() != null) {
                ((MainActivity) getActivity()).switchTab("bookstand_tab");
            }
            return true;
        }
        return false;
    }

    @Override
    public void doFunction(Bundle bundle) {
        // Only function type 3 is handled: it starts login and, whatever the result code, sends
        // message 8000006 afterwards.
        int functionId = bundle.getInt("function_type");
        if (functionId == 3) {
            startLogin();
            setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int result) {
                    mHandler.sendEmptyMessage(8000006);
                }
            });
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    protected void configTopIcon(ImageView imgSearch, ImageView imgRecommend) {
        // The search icon is hidden, and the recommend icon opens search instead for every tab.
        imgSearch.setVisibility(View.GONE);
        imgRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BaseFragment baseFragment = getCurrentFragment();
                    // With no current page, search still opens and the click is recorded, but no
                    // page report is sent.
                    if (baseFragment == null) {
                        JumpUtil.openSearch(getActivity(), "");
                        StatProxy.onClick(v);
                        return;
                    }
                    Bundle bundle = (Bundle) baseFragment.getHashArguments().get("key_data");
                    String pageName = bundle.getString("KEY_JUMP_PAGENAME");
                    String pageId = bundle.getString("KEY_JUMP_PAGEDID");
                    HashMap<String, Object> args = baseFragment.getHashArguments();
                    String feedTabId = null;
                    if (args != null) {
                        Object tabId = args.get("TAB_INFO_ID");
                        // The four built-in tab ids leave feedTabId null; any other tab reports
                        // the id of the tab at currentPosition with the search click.
                        if ("100002".equals(tabId)) {
                            JumpUtil.openSearch(getActivity(), "");
                        } else if ("100003".equals(tabId)) {
                            JumpUtil.openSearch(getActivity(), "");
                        } else if ("100004".equals(tabId)) {
                            JumpUtil.openSearch(getActivity(), "");
                        } else if ("100001".equals(tabId)) {
                            JumpUtil.openSearch(getActivity(), "");
                        } else {
                            JumpUtil.openSearch(getActivity(), "");
                            FeedTabInfo info = mTabInfos.get(currentPosition);
                            feedTabId = info.getId();
                        }
                    }
                    StatReporter.reportClicked(pageName, pageId, "search", null, feedTabId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    protected SkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new SkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {
                // A theme change refreshes the tab list from the network before the new theme is
                // applied.
                refreshTabInfoWithNet(true, 2000);
            }

            @Override
            public void onPostThemeChanged() {

            }
        };
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        // Cancels a pending first-enter animation so it cannot fire while the fragment is paused.
        mHandler.removeCallbacks(checkEnterActionRunnable);
        AdvManager.setAdvRefreshEnabled(1, false);
        if (mBrandExpansionHelper != null) {
            // The overlay entrance stays visible only when the host MainActivity's current tab is
            // 1; this cast requires the host to be MainActivity.
            if (((MainActivity) getActivity()).getCurrentTab() != 1) {
                mBrandExpansionHelper.setEntranceHidden(true);
            } else {
                mBrandExpansionHelper.setEntranceHidden(false);
            }
            mBrandExpansionHelper.pause();
        }
        if (isInit) {
            isInit = false;
        }
        //世界观
        WorldNewsController.getInstance().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping restores interception in case a web ad gesture never finished.
        mShouldIntercept = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from request 60002 cancels a pending auto re-check and restarts both the feed
        // refresh and auto-check clocks, so neither fires immediately on the next resume.
        if (requestCode == 60002) {
            mHandler.removeCallbacks(checkAutoCheckRunnable);
            lastFeedTime = System.currentTimeMillis();
            lastAutoCheck = System.currentTimeMillis();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
