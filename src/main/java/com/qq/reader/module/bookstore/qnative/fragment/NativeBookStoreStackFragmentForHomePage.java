/*
 * Home-page book store fragment that adds a search button to the tab title bar, listens for three
 * broadcasts while its view exists, and reports page statistics on each resume. Resume schedules
 * handler message 1, which requests ads and a medal popup, and an ad broadcast sends message 8012,
 * which shows a dialog; handleMessageImp serves both. The fragment registers with the world news
 * controller on resume and unregisters on pause, and it tells that controller whether news may
 * show and in which context. The tab option built in onCreate is later used to jump to the user's
 * preferred tab.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.format.rank.ConfigRankOption;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.strategy.HomeTabWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.dialog.AdvDialogManager;

import java.util.HashMap;
import java.util.Map;

public class NativeBookStoreStackFragmentForHomePage extends NativeBookStoreStackFragment implements View.OnClickListener, WorldNewsProvider {
    public static final String INTENT_CATEGORY_TYPE_KEY = "categoryType";
    /**
     * Turns the all-ads broadcast into handler message 8012, so the dialog is shown through
     * handleMessageImp.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentName = intent.getAction();
            if (AppConfig.allAdvAction.equalsIgnoreCase(intentName)) {
                NativeBookStoreStackFragmentForHomePage.this.mHandler.sendEmptyMessage(8012);
            }
        }
    };
    /**
     * After a successful login, listens again for rookie updates; an intent without the
     * loginSuccess extra counts as a failed login.
     */
    BroadcastReceiver loginOkReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean loginSuccess = intent.getBooleanExtra("loginSuccess", false);
            if (loginSuccess) {
                NativeBookStoreStackFragmentForHomePage.this.addRookieUpdateListener();
            }
        }
    };
    /**
     * When the reading preference is switched, moves the pager to the newly preferred tab.
     */
    private BroadcastReceiver mSwitchUserLikeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConfig.switchUserLikeAction.equals(action)) {
                NativeBookStoreStackFragmentForHomePage.this.updateUserReadingPreference();
            }
        }
    };

    public static int getCategoryShowIndex(String category) {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTabSelect must exist before any preference broadcast arrives, because
        // updateUserReadingPreference reads its configured index and the receivers are only
        // registered later, in onViewCreated.
        this.mTabSelect = new ConfigRankOption(getEnterBundle(), this.mRankParam);
        addRookieUpdateListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receivers are registered here and unregistered in onDestroyView, so they live only as
        // long as the view.
        doRegistReceiver();
    }

    @Override
    protected void changeUiStyle(View v) {
        final ImageView rightView = (ImageView) ViewHolderUtils.findCachedView(v, R.id.title_right);
        rightView.setImageResource(R.drawable.feed_tab_search);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);
        if (this.mPagerSlidingTabStrip != null) {
            // Posted so that the strip and the search icon have been laid out and report real
            // widths; before layout both would read 0.
            this.mPagerSlidingTabStrip.post(new Runnable() {
                @Override
                public void run() {
                    // Keep the tab strip left of the search button when there is not enough room
                    int pagertabwidth = NativeBookStoreStackFragmentForHomePage.this.mPagerSlidingTabStrip.getWidth();
                    if (AppConfig.failCount - (rightView.getWidth() * 2) < pagertabwidth) {
                        RelativeLayout.LayoutParams tabs_lp = (RelativeLayout.LayoutParams) NativeBookStoreStackFragmentForHomePage.this.mPagerSlidingTabStrip.getLayoutParams();
                        // Rule 0 is RelativeLayout.LEFT_OF, which anchors the strip to the left of
                        // the search icon.
                        tabs_lp.addRule(0, R.id.title_right);
                        NativeBookStoreStackFragmentForHomePage.this.mPagerSlidingTabStrip.setLayoutParams(tabs_lp);
                    }
                }
            });
        }
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // The old page key is cleared first, so a tab index beyond bookLibTabKeys leaves no key
        // set rather than a stale one.
        StatisticsManager.getInstance().clearPageKey();
        if (this.mCurFragmentIndex < AppConfig.bookLibTabKeys.length) {
            StatisticsManager.getInstance().setPageKey(AppConfig.bookLibTabKeys[this.mCurFragmentIndex]);
        }
        // Message 1 arrives 1.5 seconds later, and handleMessageImp requests ads only if a popup
        // can be shown at that moment.
        this.mHandler.sendEmptyMessageDelayed(1, 1500L);
        // show4TabDialog runs on a later handler turn, after the rest of this resume work.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeBookStoreStackFragmentForHomePage.this.show4TabDialog();
            }
        });
        AdvManager.setAdvRefreshEnabled(2, true);
        if (this.mCurFragmentIndex == 4) {
            RDM.stat("event_B283", null, getApplicationContext());
        }
        Map<String, String> data = new HashMap<>();
        // origin is added only when the current index lies within mRankParam; otherwise the event
        // is sent with an empty map.
        if (this.mCurFragmentIndex < this.mRankParam.length) {
            data.put("origin", this.mRankParam[this.mCurFragmentIndex]);
        }
        RDM.stat("event_D321", data, ReaderApplication.getApplicationImp());
        // Paired with unregister in IOnPause, so world news is only routed to this page while it
        // is resumed.
        WorldNewsController.getInstance().register(this);
    }

    /**
     * BACK inside MainActivity switches to the bookstand tab instead
     * of leaving, and in any other host it finishes the activity. Both keys are consumed; all
     * others are not.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                CommStat.record(21, 2);
                RDM.stat("event_C22", null, getApplicationContext());
                ((MainActivity) getActivity()).switchTab("bookstand_tab");
            } else if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;
    }

    @Override
    protected int getSupportDialogType() {
        // Masking with -45, which is ~44, clears the flag bits worth 4, 8 and 32 and keeps all the
        // others.
        int flag = AdvDialogManager.flagMask & (-45);
        return flag;
    }

    public void switchCategoryByType(String type) {
    }

    @Override
    public void IOnPause() {
        AdvManager.setAdvRefreshEnabled(2, false);
        WorldNewsController.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnregistReceiver();
    }

    @Override
    protected boolean handleMessageImp(Message message) {
        switch (message.what) {
            case 1:
                // Message 1 is consumed even when no popup may show, so it never reaches the
                // superclass.
                if (DisplayUtils.canShowPopup(getApplicationContext())) {
                    AdvManager.getInstance(getApplicationContext()).requestAdv();
                    MedalPopupController.getPopupMedal();
                    return true;
                }
                return true;
            case 8012:
                // Sent by myBroadcastReceiver when the all-ads broadcast arrives.
                show4TabDialog(16);
                return true;
            default:
                return super.handleMessageImp(message);
        }
    }

    private void doRegistReceiver() {
        // Without an attached activity nothing is registered; doUnregistReceiver makes the same
        // check.
        Context mContext = getActivity();
        if (mContext != null) {
            mContext.registerReceiver(this.mSwitchUserLikeReceiver, new IntentFilter(AppConfig.switchUserLikeAction));
            mContext.registerReceiver(this.loginOkReciver, new IntentFilter("com.qq.reader.loginok"));
            mContext.registerReceiver(this.myBroadcastReceiver, new IntentFilter(AppConfig.allAdvAction));
        }
    }

    private void doUnregistReceiver() {
        Context mContext = getActivity();
        if (mContext != null) {
            mContext.unregisterReceiver(this.mSwitchUserLikeReceiver);
            mContext.unregisterReceiver(this.loginOkReciver);
            mContext.unregisterReceiver(this.myBroadcastReceiver);
        }
    }

    private void updateUserReadingPreference() {
        // Deferred to the pager's queue, so the index check and the page switch run later on the
        // UI thread.
        this.mViewPager.post(new Runnable() {
            @Override
            public void run() {
                int i = NativeBookStoreStackFragmentForHomePage.this.mTabSelect.indexOfConfigValue();
                // Index 0, negative indexes and the current index never switch the pager. For
                // example, index 3 with only 3 pager children is out of range and is ignored.
                if (i > 0 && i != NativeBookStoreStackFragmentForHomePage.this.mCurFragmentIndex && NativeBookStoreStackFragmentForHomePage.this.mViewPager != null && NativeBookStoreStackFragmentForHomePage.this.mViewPager.getChildCount() > i) {
                    NativeBookStoreStackFragmentForHomePage.this.mViewPager.setCurrentItem(i);
                }
            }
        });
    }

    @Override
    public void onAudioFloatingStateChange(int status, long position, boolean isBuffering, String url) {
        // Audio floating state changes are passed on only when MainActivity hosts the fragment.
        if (getActivity() instanceof MainActivity) {
            super.onAudioFloatingStateChange(status, position, isBuffering, url);
        }
    }

    @Override
    public WorldNewsStrategy getShowWorldNewsStrategy() {
        return new HomeTabWorldNewsStrategy();
    }

    public boolean isWorldNewsCanShow() {
        // World news may show only while no ad dialog is busy and stat reporting is off.
        return !AdvDialogManager.getInstance().isBusy() && !AppConfig.enableStatReport;
    }

    public int getPageOrigin() {
        return 2;
    }

    public Context getWorldNewsContext() {
        Activity activity = getActivity();
        // A missing or finishing activity is reported as no context.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                // Falls back to the "男生" tab name when the index is past mRankNames, and that name
                // leads to book search.
                String rankName = this.mRankNames.length > this.mCurFragmentIndex ? this.mRankNames[this.mCurFragmentIndex] : "男生";
                // The current tab's name picks the search screen: audio for "听书", comics for "漫画",
                // and books for any other tab.
                if ("听书".equals(rankName)) {
                    JumpUtil.goAudioSearch(getActivity(), "", "3");
                } else if ("漫画".equals(rankName)) {
                    JumpUtil.goComicSearch(getActivity(), "", "3");
                } else {
                    JumpUtil.goBookSearch(getActivity(), "", "3");
                }
                RDM.stat("event_z346", null, getActivity());
                // The same event id is reported to both RDM and StatisticsManager.
                StatisticsManager.getInstance().commitEvent("event_z346", null);
                break;
        }
        StatProxy.onClick(v);
    }
}
