package com.tencent.tads.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.report.SplashReporter;

/**
 * The view a splash ad shows in: its image (SplashLayout), with the host's logo bar and skip button
 * laid over it. It counts the ad's time down to the host's playing listener and ends the ad when the
 * time is up, on the skip button (cause 1) or on a click (cause 2, after the host's onJump); a
 * subclass plays a video or a page instead of the image.
 */
public class SplashAdView extends FrameLayout {
    /** Why the ad ended. */
    public static final int END_TIME_UP = 0;
    public static final int END_SKIP = 1;
    public static final int END_CLICK = 2;

    protected final Context mContext;
    public final SplashAdLoader adLoader;
    protected final SplashManager.OnSplashAdShowListener showListener;
    protected final SplashLayout splashLayout;
    protected FrameLayout videoLayout;
    /** The time the ad shows, in milliseconds; a subclass may shorten it. */
    protected long timeLife;
    protected long showStartTime;
    /** A dialog of the ad asking to open another app, and when it showed. */
    protected Dialog externalAppDialog;
    protected long externalAppDialogTime;
    public boolean splashClosed;

    private View logoView;
    private View skipView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long dismissAt;
    private int endCause = END_TIME_UP;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = dismissAt - System.currentTimeMillis();
            if (left <= 0) {
                dismissSplashImmediately();
                return;
            }
            SplashManager.OnSplashPlayingListener playing = SplashManager.getOnSplashPlayingListener();
            if (playing != null) {
                playing.onCountDown((int) ((left + 999) / 1000));
            }
            handler.postDelayed(this, Math.min(left, 1000));
        }
    };

    private final Runnable forceClose = new Runnable() {
        @Override
        public void run() {
            dismissSplashImmediately();
        }
    };

    public SplashAdView(Context context, SplashAdLoader adLoader, SplashManager.OnSplashAdShowListener listener) {
        super(context);
        this.mContext = context;
        this.adLoader = adLoader;
        this.showListener = listener;
        this.splashLayout = new SplashLayout(context);
        this.timeLife = adLoader.getTimelife();
        addView(splashLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        splashLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
    }

    public void setLogoView(View view, FrameLayout.LayoutParams params) {
        if (logoView != null) {
            removeView(logoView);
        }
        logoView = view;
        if (view != null) {
            addView(view, params);
        }
    }

    public void setSkipView(View view, FrameLayout.LayoutParams params) {
        if (skipView != null) {
            removeView(skipView);
        }
        skipView = view;
        if (view != null) {
            addView(view, params);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    endCause = END_SKIP;
                    dismissSplashImmediately();
                }
            });
        }
    }

    /** Shows the ad's image for its time. */
    public void showSplashAd() {
        if (!isReadyToShow()) {
            exitSplash();
            return;
        }
        prepareAdViews();
        if (!showImage()) {
            exitSplash();
            return;
        }
        onShow(0);
        scheduleDismiss(timeLife);
    }

    public boolean isReadyToShow() {
        return !splashClosed && adLoader.isValidSplash();
    }

    /** Brings the logo and skip views to the front. */
    public void prepareAdViews() {
        if (logoView != null) {
            logoView.bringToFront();
        }
        if (skipView != null) {
            skipView.bringToFront();
        }
    }

    private boolean showImage() {
        Bitmap bitmap = adLoader.getSplashBitmap();
        ImageView image = splashLayout.getImageView();
        if (bitmap == null) {
            return false;
        }
        image.setImageBitmap(bitmap);
        image.setVisibility(VISIBLE);
        return true;
    }

    /** The ad goes on as its image (after its video failed) for the time it has left. */
    public void switchToImageAd() {
        prepareAdViews();
        if (!showImage()) {
            exitSplash();
            return;
        }
        onShow(0);
        if (shouldCallDismissSplashWithCountDownRunnableInImage()) {
            scheduleDismiss(getStartHomeTaskDelay());
        }
    }

    /** The ad is seen: the host is told, its exposure pinged and the play round moves on. */
    protected void onShow(int delay) {
        showStartTime = System.currentTimeMillis();
        if (showListener != null) {
            showListener.onSplashWillShow();
        }
        adLoader.pingExposure();
        adLoader.nextPlayround();
        SLog.d("SplashAdView", "onShow, delay: " + delay);
    }

    /** Counts the given time down to the playing listener, then ends the ad. */
    public void scheduleDismiss(long millis) {
        handler.removeCallbacks(tick);
        dismissAt = System.currentTimeMillis() + millis;
        handler.post(tick);
    }

    /** Ends the ad after the given time (and a grace of 500 ms) whatever it is doing. */
    protected void forceCloseSplash(long millis) {
        handler.removeCallbacks(forceClose);
        handler.postDelayed(forceClose, millis + 500);
    }

    protected void startPreSplashAnim() {
        SplashManager.getOnLoadAnimationListener().onLoadAnimation(this);
    }

    /** The host's entry animation is over: the ad's time starts. */
    protected void doWhenInformSplashAnimFinished() {
        scheduleDismiss(timeLife);
    }

    private void onAdClick() {
        if (splashClosed || adLoader.getOrder() == null) {
            return;
        }
        if (showListener != null) {
            showListener.onJump();
        }
        SplashReporter.getInstance().fillCustomPing(adLoader.getOrder());
        String url = adLoader.getUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent;
                if (AdCoreUtils.isHttpUrl(url)) {
                    intent = new Intent(mContext, AdLandingPageActivity.class);
                    intent.putExtra(AdLandingPageActivity.EXTRA_URL, url);
                    intent.putExtra(AdLandingPageActivity.EXTRA_ORDER, adLoader.getOrder());
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                SLog.e("SplashAdView", "open url error.", e);
            }
        }
        endCause = END_CLICK;
        dismissSplashImmediately();
    }

    /** Ends the ad without showing it. */
    public void exitSplash() {
        dismissSplashImmediately();
    }

    public void dismissSplashImmediately() {
        if (splashClosed) {
            return;
        }
        splashClosed = true;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(forceClose);
        SplashManager.OnSplashPlayingListener playing = SplashManager.getOnSplashPlayingListener();
        if (playing != null) {
            playing.onCountDownStoped();
        }
        onRelease();
        if (showListener != null) {
            showListener.onEnd(endCause);
        }
    }

    /** The ad's activity is back: the countdown goes on where the time now stands. */
    protected void onSwitchFront(boolean focus) {
        if (dismissAt > 0) {
            handler.post(tick);
        }
    }

    protected void onSwitchBackground(long elapsedTime) {
    }

    /** How long the image shows when the ad goes on as its image. */
    protected long getStartHomeTaskDelay() {
        return adLoader.getTimelife();
    }

    protected boolean shouldCallDismissSplashWithCountDownRunnableInImage() {
        return true;
    }

    protected boolean shouldCallPreSplashAnim() {
        return SplashManager.getOnLoadAnimationListener() != null;
    }

    protected boolean shouldShowPreloadedTips() {
        return false;
    }

    /** The ad is paused (its activity is): the countdown waits. */
    protected void pauseSplash() {
        handler.removeCallbacks(tick);
    }

    protected void onRelease() {
    }

    protected void recycle() {
        adLoader.clearBitmap();
    }
}
