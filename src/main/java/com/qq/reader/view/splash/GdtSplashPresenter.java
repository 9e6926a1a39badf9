/*
 * Shows an SDK-served splash ad inside the splash activity and decides when that activity may
 * close. loadAd configures the SDK on a background task, then requests an ad. The ad's callbacks
 * post to the activity's handler to attach the ad view with a logo bar and skip label, to update
 * the countdown and to mark the ad finished. Closing goes through tryFinish, which needs two calls
 * in a row: one for the end of the ad and one for the activity being resumed. The shared resumed
 * flag tracks this, and onPause, onResume and the SDK's dialogs reset it. setAdvInfo and bindViews
 * must run before loadAd, since the task reads adv, activity, handler and container.
 */
package com.qq.reader.view.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.greader.wxapi.WXApiManager;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashActivity;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.leak.ActivityLifecycleHelper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.share.ShareHelper;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.share.card.ImageDownloadShare;
import com.qq.reader.view.ShareDialog;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.tads.splash.SplashAdView;
import com.tencent.tads.splash.SplashAdViewCreater;
import com.tencent.tads.splash.SplashConfigure;
import com.tencent.tads.splash.SplashManager;
import com.tencent.tads.splash.SplashServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the view references and countdown state shared by the SDK callbacks, the lifecycle hooks
 * and the inner service adapter.
 */
public class GdtSplashPresenter extends AbstractSplashAd {

    /**
     * Splash container that the ad view is added to once the SDK hands over a creator, and that
     * release empties.
     */
    private ViewGroup container;
    /**
     * Skip label built in addSkipView; it stays null until a creator arrives, so onTick checks it
     * before touching it.
     */
    private TextView skipView;

    private SplashAdView splashAdView;
    /**
     * Handler taken from the activity; the SDK callbacks post to it so views are built and updated
     * on the handler's thread rather than on the background task.
     */
    private Handler handler;
    private SplashBaseActivity activity;
    private AdvItem adv;
    private int countDown; //当前倒计时剩余秒数
    private int initialCountDown;   //首次显示的倒计时秒数
    private long skipTime; //倒计时开始多少秒后显示跳过倒计时，单位为s
    private boolean adEnded;    //广告是否已结束展示，跳过按钮不显示
    /**
     * Log tag for every Logger call in this class.
     */
    private String adType2 = "GDT";
    /**
     * Raw needBlockSPA extra; in configureSdk only the exact string "1" turns blocking on.
     */
    private String blockSpaFlag;
    private boolean resumed = false; //该状态为true时，再次调用tryFinish会关闭闪屏
    /**
     * Becomes true when the SDK reports no ad or the end of the ad; isFinished returns it.
     */
    private boolean finished = false;
    long skipDeadline = Long.MAX_VALUE;


    @Override
    public void setAdvInfo(AdvItem adv) {
        // Reads the skip delay and the blocking flag from the ad extras. If showSkipTime is
        // missing or not an integer, parseInt throws and both fall back to 1 second and "0", and
        // needBlockSPA is never read.
        this.adv = adv;
        try {
            skipTime = Integer.parseInt(this.adv.getExtInfo("showSkipTime"));
            blockSpaFlag = this.adv.getExtInfo("needBlockSPA");
        } catch (Exception e) {
            skipTime = 1;
            blockSpaFlag = "0";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_omg_adv;
    }

    @Override
    public void bindViews(SplashBaseActivity activity) {
        // Must run before loadAd, because the background task and its callbacks use activity,
        // handler and container without null checks.
        this.activity = activity;
        handler = this.activity.getHandler();
        container = this.activity.findViewById(R.id.splash_container);
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void loadAd() {

        // The SDK setup and ad request run off the calling thread through the task scheduler. Only
        // the onIntent call at the end runs immediately, so it can reach the SDK before
        // configureSdk and start have run.
        TaskScheduler.getInstance().submit(new ReaderShortTask() {

            @Override
            public String getTaskName() {
                return super.getTaskName();
            }

            @Override
            public void run() {
                super.run();
                // Configuration and the playing listener are set before start and requestSplashAd,
                // so the request is made with the current login state, flag and countdown
                // listener.
                configureSdk();
                registerPlayingListener();
                SplashManager.start(activity.getApplicationContext());
                reportEvent("event_B459", "204106");
                SplashManager.requestSplashAd(new SplashManager.OnSplashAdShowListener() {
                    boolean jumped;

                    @Override
                    public void onStart(final SplashAdViewCreater creator) {
                        // Posting with zero delay moves view creation onto the handler's thread.
                        // Logo and skip views are attached to the ad view before showSplashAd, and
                        // a null creator leaves the container empty.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (creator != null) {
                                    splashAdView = creator.createSplashAdView(activity);
                                    addLogo(splashAdView);
                                    addSkipView(splashAdView);
                                    splashAdView.showSplashAd();
                                    container.addView(splashAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                            }
                        }, 0);
                    }

                    @Override
                    public void onNonAd() {
                        Logger.d(adType2, "onNonAd");
                        // Without an ad, a SplashADVActivity closes at once. Other splash
                        // activities wait 200 ms, then mark the ad finished and call tryFinish,
                        // which closes them only if resumed is already set and the splash is
                        // shown.
                        if (activity instanceof SplashADVActivity) {
                            activity.finish();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                skipDeadline = 0;
                                finished = true;
                                tryFinish();
                            }
                        }, 200);
                        reportEvent("event_B460", "204106");
                    }

                    @Override
                    public void onEnd(int i) {
                        Logger.d(adType2, "onEnd, cause: " + i);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With adEnded set, onTick(0) clears the skip label's background
                                // and text before tryFinish tries to close the splash.
                                skipDeadline = 0;
                                adEnded = true;
                                finished = true;
                                onTick(0);
                                tryFinish();
                            }
                        });
                    }

                    @Override
                    public void onJump() {
                        Logger.d(adType2, "onJump");
                        jumped = true;
                        // The click stat is built and sent inside a try, so a failure there cannot
                        // break the SDK callback; adType is inherited from the superclass.
                        try {
                            final Map<String, String> map = new HashMap<>();
                            map.put("aid", String.valueOf(adv.getId()));
                            map.put("cl", String.valueOf("204106"));
                            map.put("origin", String.valueOf(adType));
                            RDM.stat("event_C101", map, ReaderApplication.getApplicationImp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSplashWillShow() {
                        // The show time is stored at once on the callback's thread, and only the
                        // stat is handed to a background task.
                        AppConfig.AdRecord.setLastSplashTime(System.currentTimeMillis());
                        TaskScheduler.getInstance().submit(new ReaderShortTask() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    final Map<String, String> map = new HashMap<String, String>();
                                    map.put("aid", String.valueOf(adv.getId()));
                                    map.put("cl", String.valueOf("204106"));
                                    map.put("origin", String.valueOf(adType));
                                    RDM.stat("event_B91", map, activity.getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        SplashManager.onIntent(activity, activity.getIntent());
    }

    private void configureSdk() {
        // Fixed channel and logging settings. The blocking flag maps "1" to 1 and anything else,
        // including null, to 0.
        SplashConfigure.setChid(30);
        SplashConfigure.setShowAdLog(false);
        if ("1".equals(blockSpaFlag)) {
            SplashConfigure.setNeedBlockSPA(1);
        } else {
            SplashConfigure.setNeedBlockSPA(0);
        }
        SplashConfigure.setQQAppid("YOUR_QQ_APP_ID");
        // Only a logged-in user updates the SDK identity. Login type 1 passes the open id and
        // access token to updateQQ and clears the other id. Type 2 passes only the open id to
        // updateWxOpenId and clears the QQ pair. Any other type clears both. When logged out,
        // neither update is made.
        if (LoginManager.isLoggedIn()) {
            LoginUser loginUser = LoginManager.getLoginState();
            int loginType = loginUser.getLoginType();
            switch (loginType) {
                case 1:
                    SplashConfigure.updateQQ(loginUser.getOpenId(), loginUser.getAccessToken(ReaderApplication.getApplicationImp()));
                    SplashConfigure.updateWxOpenId(null);
                    break;
                case 2:
                    SplashConfigure.updateQQ(null, null);
                    SplashConfigure.updateWxOpenId(loginUser.getOpenId());
                    break;
                default:
                    SplashConfigure.updateQQ(null, null);
                    SplashConfigure.updateWxOpenId(null);
                    break;
            }
        }
        AppConfig.AppConfigGuidProvider provider = null;
        SplashConfigure.setGuid(provider.getGuid(ReaderApplication.getApplicationImp()));
        // Routes the SDK's URI handling, dialogs and sharing through the inner adapter, so they
        // can reset and re-arm the finish state.
        SplashConfigure.setSplashServiceHandler(new GdtSplashPresenter.SplashServiceAdapter());
        SplashConfigure.setUseOrderSkip(true);
        SplashConfigure.allowAlreadyPreloadedTips = true;     //开启“已加载下一条广告”提示
        SplashConfigure.setWxAppId(WXApiManager.APP_ID);
        SplashConfigure.setAppVersion("qqreadervip_1.0.0.0888_android");
        SplashManager.needFullScreen = false;
    }

    private void registerPlayingListener() {
        // The SDK reports each countdown second through onTick. A stopped countdown is reported as
        // 0, which turns the skip label into a plain skip without a number.
        SplashManager.setOnSplashPlayingListener(new SplashManager.OnSplashPlayingListener() {
            @Override
            public void onCountDown(int i) {
                onTick(i);
            }

            @Override
            public void onCountDownStoped() {
                Logger.d(adType2, "倒计时取消");
                countDown = 0;
                onTick(countDown);
            }
        });
    }

    private void addLogo(SplashAdView splashView) {
        // Attaches a white bar, 70 dp high, along the bottom edge of the ad view, with the logo
        // centred inside it.
        if (splashView != null) {
            ImageView logoImage = new ImageView(activity);
            logoImage.setImageResource(R.drawable.splash_gdt_logo);
            logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logoImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(70));
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            splashView.setLogoView(logoImage, params);
        }
    }

    private void addSkipView(SplashAdView splashView) {
        // Builds the skip label as a 68×30 dp white-text box, 40 dp from the top and 20 dp from
        // the right. It has no text or background until onTick decides it may be shown.
        if (splashView != null) {
            skipView = new TextView(activity);
            skipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            skipView.setTextColor(Color.parseColor("#ffffff"));
            skipView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(68), DisplayUtils.dipToPx(30));
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.topMargin = DisplayUtils.dipToPx(40);
            params.rightMargin = DisplayUtils.dipToPx(20);
            splashView.setSkipView(skipView, params);
        }
    }

    @Override
    public long getDelayTime() {
        // No extra hold time: closing is driven by the SDK's end callbacks rather than by this
        // delay.
        return 0;
    }

    @Override
    public void onTick(final int i) {
        Logger.d(adType2, "倒计时:" + i);
        countDown = i;
        if (initialCountDown == 0) {
            initialCountDown = countDown;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (skipView != null) {
                    if (!adEnded) {
                        if (countDown <= 0) {
                            skipView.setBackgroundResource(R.drawable.splash_gdt_skip);
                            skipView.setText("跳过");
                        } else {
                            // The number appears only once skipTime seconds have passed since the
                            // first tick. With initialCountDown 5 and skipTime 1, tick 5 shows
                            // nothing and tick 4 shows 跳过4. Before that point the label keeps
                            // whatever it showed last.
                            if (initialCountDown - countDown >= skipTime) {
                                skipView.setBackgroundResource(R.drawable.splash_gdt_skip);
                                skipView.setText(String.format(Locale.CHINA, "跳过%d", countDown));
                            }
                        }
                    } else {
                        skipView.setBackgroundResource(0);
                        skipView.setText("");
                    }
                }
            }
        });
    }

    /**
     * Closing needs two calls while not paused: the first only sets resumed, and the next closes
     * the splash if the activity is showing it. The ad ending after onResume supplies the second
     * call. So does onResume arriving after the ad ended while paused.
     */
    private void tryFinish() {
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
        // Clearing resumed means an end event that arrives while paused only re-arms tryFinish,
        // and the close then happens in onResume.
        SplashManager.onPause(activity);
        resumed = false;
    }

    @Override
    public void onResume() {
        // If tryFinish ran while paused, it left resumed true, so this call closes the splash.
        // Otherwise resumed is armed here for the next end event.
        SplashManager.onResume(activity);
        if (resumed) {
            tryFinish();
        }
        resumed = true;
    }

    @Override
    public void onIntent(Intent intent) {
    }

    @Override
    public void release() {
        // Stops the SDK, drops the helper's references to the activity and detaches the ad view
        // from the container.
        SplashManager.stop();
        ActivityLifecycleHelper.clearReferences(activity);
        container.removeAllViews();
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    /**
     * Adapter for the SDK's service hooks. Dialogs and the share panel opened over a splash
     * activity clear resumed first. Closing them then calls tryFinish, which re-arms the flag
     * instead of closing the splash right away.
     */
    private class SplashServiceAdapter extends SplashServiceHandler {

        @Override
        public boolean handleIntentUri(Context context, String intentUri) {
            return false;
        }

        @Override
        public Dialog showCustomDialog(Activity activity, String msg, String positiveString, DialogInterface.OnClickListener positiveClickListener, String negativeString, DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnCancelListener onCancelListener) {
            return showAlertDialog(activity, msg, positiveString, positiveClickListener, negativeString, negativeClickListener, onCancelListener);
        }

        public AlertDialog showAlertDialog(Activity activity, String msg, String positiveString, DialogInterface.OnClickListener positiveClickListener, String negativeString, DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnCancelListener onCancelListener) {
            // Only a SplashActivity host clears resumed here and has its dismissal call tryFinish.
            boolean isSplash = false;
            if (activity instanceof SplashActivity) {
                isSplash = true;
                resumed = false;
            }
            final boolean fromSplash = isSplash;
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (fromSplash) {
                        tryFinish();
                    }
                    Logger.d(adType2, "onDismiss");
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("").setMessage(msg)
                    .setPositiveButton(positiveString, positiveClickListener)
                    .setNegativeButton(negativeString, negativeClickListener)
                    .setOnCancelListener(onCancelListener);
            AlertDialog alertDialog = builder.create();
            // The dismiss listener runs however the dialog closes, including button clicks and
            // cancel; touches outside the dialog do not close it.
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.setCanceledOnTouchOutside(false);
            // A finishing activity gets the dialog back unshown, so its dismiss listener does not
            // run.
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
            return alertDialog;
        }

        @Override
        public void shareToWXFriend(Activity activity, String title, String summary, String webUrl, String thumbUrl, AdServiceListener listener) {
            // Shares with type 1, and uses a fixed thumbnail when thumbUrl is null or empty.
            ShareInfo shareInfo = new ImageDownloadShare();
            shareInfo.setShareType(1);
            shareInfo.setWebUrl(webUrl);
            shareInfo.setTitle(title);
            shareInfo.setSummary(summary);
            if (TextUtils.isEmpty(thumbUrl)) {
                shareInfo.setThumbUrl("http://cdn.example/cover/72icon.png");
            } else {
                shareInfo.setThumbUrl(thumbUrl);
            }
            ShareHelper.share(activity, shareInfo);
        }

        @Override
        public void shareToWXTimeLine(Activity activity, String title, String summary, String webUrl, String thumbUrl, AdServiceListener listener) {
            // Same as shareToWXFriend but with share type 0.
            ShareInfo shareInfo = new ImageDownloadShare();
            shareInfo.setShareType(0);
            shareInfo.setWebUrl(webUrl);
            shareInfo.setTitle(title);
            shareInfo.setSummary(summary);
            if (TextUtils.isEmpty(thumbUrl)) {
                shareInfo.setThumbUrl("http://cdn.example/cover/72icon.png");
            } else {
                shareInfo.setThumbUrl(thumbUrl);
            }
            ShareHelper.share(activity, shareInfo);
        }

        @Override
        public void showSharePanel(Activity activity, String title, String summary, String webUrl, String thumbUrl, boolean b, AdServiceListener adServiceListener) {
            boolean isSplash = false;
            // Both splash activity types clear resumed here. Only cancelling the panel calls
            // tryFinish, so a panel closed another way leaves resumed false until the next
            // onResume sets it.
            if (activity instanceof SplashActivity || activity instanceof SplashADVActivity) {
                isSplash = true;
                resumed = false;
            }
            ShareInfo shareInfo = new ImageDownloadShare();
            shareInfo.setWebUrl(webUrl);
            shareInfo.setTitle(title);
            shareInfo.setSummary(summary);
            if (TextUtils.isEmpty(thumbUrl)) {
                shareInfo.setThumbUrl("http://cdn.example/cover/72icon.png");
            } else {
                shareInfo.setThumbUrl(thumbUrl);
            }
            // The panel offers the five item ids 0 to 4, in this order.
            List<Integer> shareItems = new ArrayList<>();
            shareItems.add(0);
            shareItems.add(1);
            shareItems.add(2);
            shareItems.add(3);
            shareItems.add(4);
            ShareDialog shareDialog = ShareHelper.createShareDialog(activity, shareInfo, shareItems);
            final boolean fromSplash = isSplash;
            shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (fromSplash) {
                        tryFinish();
                    }
                }
            });
            shareDialog.show();
        }
    }
}
