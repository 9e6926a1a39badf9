/*
 * Runs a splash ad through a SplashAD request. setAdvInfo supplies the skip delay and ad id,
 * bindViews looks up the container, skip button and logo, and loadAd starts the request. The
 * request's listener updates the skip label, reports statistics and marks the ad finished. Ending
 * the splash goes through finishIfReady together with onPause and onResume, which share the
 * resumed flag, so an ad that ends while the activity is paused waits for the next onResume.
 * loadAd also configures and starts the SplashManager SDK in a queued task when it is enabled, and
 * release tears both down.
 */
package com.qq.reader.view.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.qq.greader.wxapi.WXApiManager;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.leak.ActivityLifecycleHelper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.tencent.tads.splash.SplashAdViewCreater;
import com.tencent.tads.splash.SplashConfigure;
import com.tencent.tads.splash.SplashManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GdtSplashAd extends AbstractSplashAd {
    private SplashBaseActivity activity;

    private TextView skipButton;
    private ImageView logoView;
    private ViewGroup container;
    private AdvItem advInfo;

    /**
     * Milliseconds after the ad appears before the skip label is shown.
     */
    private long skipDelay;
    /**
     * Set by onResume or by a first finishIfReady call, and cleared by onPause. A finishIfReady
     * call while it is set ends the splash.
     */
    private boolean resumed = false;
    /**
     * Set when the ad is dismissed or no ad is available, and reported by isFinished.
     */
    private boolean finished = false;
    /**
     * Once set, ticks no longer update delayTime or the skip label.
     */
    private boolean dismissed = false;
    /**
     * Remaining ad time in milliseconds from the last tick. It is Long.MAX_VALUE before any tick
     * and 0 once the ad is dismissed or missing.
     */
    long delayTime = Long.MAX_VALUE;

    @Override
    public void setAdvInfo(AdvItem advInfo) {
        this.advInfo = advInfo;
        // showSkipTime is in seconds, so "3" gives 3000 ms. A missing or non-numeric value, or a
        // null advInfo, throws and falls back to 1000 ms.
        try {
            skipDelay = Integer.parseInt(this.advInfo.getExtInfo("showSkipTime")) * 1000;
        } catch (Exception e) {
            skipDelay = 1000;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_gdt_adv;
    }

    @Override
    public void bindViews(SplashBaseActivity activity) {
        // Must run before loadAd, because the request and its listener use activity, container,
        // skipButton and logoView.
        this.activity = activity;
        container = (ViewGroup) this.activity.findViewById(R.id.splash_container);
        skipButton = (TextView) this.activity.findViewById(R.id.btn_splash_skip);
        logoView = (ImageView) this.activity.findViewById(R.id.bottom_app_logo);
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void loadAd() {
        // An empty ad id is passed when no ad info was set.
        String tencentAdId = this.advInfo != null ? this.advInfo.getExtInfo("tencentAdId") : "";
        reportEvent("event_B459", "204215");
        // The SDK renders into container and uses skipButton as its skip view; the callbacks below
        // run as the ad progresses.
        new SplashAD(activity, container, skipButton, "GDT_APP_ID",
                tencentAdId, new SplashADListener() {
            // lastTick keeps the latest remaining time so the delayed skip label can show a count.
            // skipVisible turns on label updates in onADTick.
            private long lastTick;
            private boolean skipVisible;

            @Override
            public void onADDismissed() {
                Logger.i("GDT", "SplashADDismissed");
                // Zeroes the remaining time and marks the ad both dismissed and finished before
                // trying to end the splash.
                delayTime = 0;
                dismissed = true;
                finished = true;
                finishIfReady();
            }

            @Override
            public void onNoAD(AdError e) {
                Logger.i("GDT", "onNoAD");
                // With no ad, the logo is hidden and the ad counts as finished at once; the no-ad
                // event is reported after finishIfReady.
                logoView.setVisibility(View.INVISIBLE);
                delayTime = 0;
                finished = true;
                finishIfReady();
                reportEvent("event_B460", "204215");
            }

            @Override
            public void onADPresent() {
                //广告加载成功后出现
                Logger.i("GDT", "onADPresent");
                logoView.setVisibility(View.VISIBLE);
                // After skipDelay, the skip button gets its background and a whole-second
                // countdown rounded up; for example, lastTick 2300 ms shows 跳过3. From then on,
                // skipVisible lets each tick refresh the text.
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipButton.setBackgroundResource(R.drawable.splash_gdt_skip);
                        skipButton.setText(String.format(Locale.CHINA, "跳过%d",
                                (int) Math.ceil(lastTick / 1000.f)));
                        skipVisible = true;
                    }
                }, skipDelay);
                // Records when a splash ad was last shown.
                AppConfig.AdRecord.setLastSplashTime(System.currentTimeMillis());
            }

            @Override
            public void onADClicked() {
                Logger.i("GDT", "onADClicked");
                // The click statistic is sent from a queued task. Any exception, such as one from
                // a null advInfo, is caught and printed.
                TaskScheduler.getInstance().addTask(new ReaderShortTask() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("aid", String.valueOf(advInfo.getId()));
                            params.put("cl", String.valueOf("204215"));
                            params.put("origin", String.valueOf(adType));
                            RDM.stat("event_C101", params, activity.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onADTick(long l) {
                // Ticks after dismissal only update lastTick.
                if (!dismissed) {
                    Logger.i("GDT", "onADTick");
                    delayTime = l;
                    Logger.i("GDT", "delayTime = " + delayTime);
                    if (skipVisible) {
                        skipButton.setText(String.format(Locale.CHINA, "跳过%d",
                                (int) Math.ceil(l / 1000.f)));
                    }
                }
                lastTick = l;
            }

            @Override
            public void onADExposure() {
                Logger.i("GDT", "onADExposure");
                // Sent the same way as the click statistic, under a different event id.
                TaskScheduler.getInstance().addTask(new ReaderShortTask() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("aid", String.valueOf(advInfo.getId()));
                            params.put("cl", String.valueOf("204215"));
                            params.put("origin", String.valueOf(adType));
                            RDM.stat("event_B91", params, activity.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0);
        // Called whether or not the splash SDK is enabled, since loadSplashAd checks that itself.
        loadSplashAd();
    }

    @Override
    public long getDelayTime() {
        // Always reports 0, independent of the tick-derived remaining time.
        return 0;
    }

    @Override
    public void onTick(int millis) {
    }

    // 第二次调用时才结束闪屏
    private void finishIfReady() {
        // A first call only sets resumed. A call while resumed is already set finishes the
        // activity if its splashShown flag is true; otherwise nothing happens and resumed stays
        // set. For example, a dismissal while paused sets resumed, then onResume calls here again
        // and finishes.
        if (resumed) {
            if (activity.splashShown) {
                activity.finishSplash();
            }
        } else {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        // Clearing resumed makes the next finishIfReady call wait instead of finishing.
        resumed = false;
    }

    @Override
    public void onResume() {
        // resumed is already set here when, for example, finishIfReady ran while paused because
        // the ad ended in the background, so returning to the activity finishes the splash.
        if (resumed)
            finishIfReady();

        resumed = true;
    }

    @Override
    public void onIntent(Intent intent) {

    }

    @Override
    public void release() {
        // Enabling the drawing cache first lets getDrawingCache return the logo's bitmap. That
        // bitmap is recycled after the activity references are cleared, and a failure while
        // reading it leaves cache null.
        logoView.setDrawingCacheEnabled(true);
        Bitmap cache = null;
        try {
            cache = logoView.getDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityLifecycleHelper.clearReferences(activity);
        if (cache != null) {
            cache.recycle();
        }
        if (logoView != null) {
            logoView.setImageDrawable(null);
        }
        // Removes the ad views from the container, then stops SplashManager if the SDK is enabled.
        container.removeAllViews();

        if (AdvManager.isSplashSdkEnabled())
            SplashManager.stop();
    }

    @Override
    public boolean isFinished() {
        // Set only by onADDismissed or onNoAD.
        return finished;
    }


    public void loadSplashAd() {
        // Does nothing when the SDK is disabled. Otherwise, configure, start and request run in
        // that order inside a queued task, while onIntent below runs right away on the calling
        // thread. The request's callbacks are all empty, so its outcome does not affect finishing.
        if (AdvManager.isSplashSdkEnabled()) {
            TaskScheduler.getInstance().addTask(new ReaderShortTask() {
                @Override
                public String getTaskName() {
                    return super.getTaskName();
                }

                @Override
                public void run() {
                    super.run();
                    configureSdk();
                    SplashManager.start(activity.getApplicationContext());
                    SplashManager.requestSplashAd(new SplashManager.OnSplashAdShowListener() {
                        @Override
                        public void onSplashWillShow() {

                        }

                        @Override
                        public void onEnd(int i) {

                        }

                        @Override
                        public void onStart(SplashAdViewCreater splashAdViewCreater) {

                        }

                        @Override
                        public void onJump() {

                        }

                        @Override
                        public void onNonAd() {

                        }

                    });
                }
            });
            SplashManager.onIntent(activity, activity.getIntent());
        }
    }

    /**
     * 配置闪屏广告 SDK 的渠道、账号及应用信息
     */
    private void configureSdk() {
        // Channel id, log flag and QQ app id are set before the account details.
        int channelId = 30;
        SplashConfigure.setChid(channelId);

        SplashConfigure.setShowAdLog(false);
        SplashConfigure.setQQAppid("QQ_APP_ID");

        LoginUser loginUser = null;
        // Login type 1 passes the QQ user id and open id and clears the WeChat open id, and type 2
        // does the reverse. Any other type clears both. When the user is not logged in, neither
        // setter is called.
        if (LoginManager.isLoggedIn()) {
            loginUser = LoginManager.getLoginState();
            switch (loginUser.getLoginType()) {
                case 1:
                    SplashConfigure.updateQQ(loginUser.getUserId(),
                            loginUser.getOpenId(ReaderApplication.getApplicationImp()));
                    SplashConfigure.updateWxOpenId(null);
                    break;
                case 2:
                    SplashConfigure.updateQQ(null, null);
                    SplashConfigure.updateWxOpenId(loginUser.getOpenId(ReaderApplication.getApplicationImp()));
                    break;
                default:
                    SplashConfigure.updateQQ(null, null);
                    SplashConfigure.updateWxOpenId(null);
            }
        }
        // Device guid, skip ordering, preloaded tips, WeChat app id, version string and the
        // non-full-screen mode are set on every call.
        SplashConfigure.setGuid(AppConfig.DeviceConfig.getGuid(ReaderApplication.getApplicationImp()));

        SplashConfigure.setUseOrderSkip(true);
        SplashConfigure.allowAlreadyPreloadedTips = true;

        SplashConfigure.setWxAppId(WXApiManager.APP_ID);

        SplashConfigure.setAppVersion("qqreadervip_1.0.0.0888_android");

        SplashManager.needFullScreen = false;
    }

}
