/*
 * Shows an ad picture for the ad's duration and drives the host activity's splash timers around
 * it. loadAd starts the clock (startTime, showDuration) and, if the splash is already shown, the
 * countdown; getDelayTime derives what remains of that time. onPause cancels both the countdown
 * and the pending finish, and onResume either finishes at once or restarts the countdown. Tapping
 * the picture opens the ad's action and cancels the pending finish, so the splash waits for the
 * user to come back.
 */
package com.qq.reader.view.splash;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.statistics.StatProxy;

/**
 * Splash that shows the ad's picture for the ad's duration, with a skip button that counts down.
 * A tap on the picture opens the ad's link. Without an ad the ad screen closes at once.
 */
public class ImageSplashAd extends AbstractSplashAd {

    private SplashBaseActivity activity;
    private ImageView imageView;
    private TextView skipButton;
    private AdvItem adv;
    /**
     * Both stay 0 until loadAd shows an ad, so getDelayTime returns 0 before then.
     */
    private long startTime = 0;
    private long showDuration = 0;
    /**
     * Set once loadAd has displayed an ad, not when its time runs out; onResume and isFinished
     * read it with that meaning.
     */
    private boolean finished = false;
    /**
     * Set by onPause and cleared at the end of every onResume, so onResume restarts the timers
     * only after a real pause.
     */
    private boolean paused = false;

    @Override
    public void setAdvInfo(AdvItem advItem) {
        this.adv = advItem;
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_image;
    }

    @Override
    public void bindViews(SplashBaseActivity activity) {
        this.activity = activity;
        imageView = (ImageView) activity.findViewById(R.id.splash_image);
        skipButton = (TextView) activity.findViewById(R.id.btn_splash_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSplashAd.this.activity.finishSplash();
                StatProxy.onClick(v);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adv != null) {
                    String url = adv.getActionUrl();
                    if (URLCenter.isMatchQURL(url)) {
                        try {
                            URLCenter.excuteURL(ImageSplashAd.this.activity, url, new JumpActivityParameter().setRequestCode(10000));
                            // The splash stays until the user comes back from the link.
                            ImageSplashAd.this.activity.cancelFinishSplash();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        adv.getClickAction().doAction(ImageSplashAd.this.activity);
                        ImageSplashAd.this.activity.cancelFinishSplash();
                    }
                    // The click is reported for both kinds of action, including when excuteURL
                    // threw.
                    reportEvent("event_C101", String.valueOf(adv.getId()));
                }
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * No ad: the ad screen closes.
     */
    @Override
    public void onStart2() {
        activity.finish();
    }

    @Override
    public void onTick(int millisUntilFinished) {
        // The value is appended to the skip label exactly as the countdown passes it.
        skipButton.setText("跳过" + millisUntilFinished);
    }

    @Override
    public void loadAd() {
        if (adv == null) {
            onStart2();
            return;
        }
        ImageLoader.getInstance(activity).displayImage(adv.getImageUrl(), imageView);
        // The ad's duration is in seconds; for example, 5 becomes 5000 ms.
        showDuration = adv.getDuration() * 1000L;
        startTime = System.currentTimeMillis();
        adv.markShown(ReaderApplication.getApplicationImp());
        reportEvent("event_B91", String.valueOf(adv.getId()));
        finished = true;
        // The countdown starts here only when the splash is already on screen.
        if (activity.splashShown) {
            activity.startSplashCountdown();
        }
    }

    @Override
    public long getDelayTime() {
        // Remaining time on the wall clock, clamped at zero: with 5000 ms to show and 2000 ms
        // elapsed this returns 3000, and after 6000 ms it returns 0.
        long rest = showDuration - (System.currentTimeMillis() - startTime);
        return rest > 0 ? rest : 0;
    }

    @Override
    public void onPause() {
        paused = true;
        // Both timers stop, so the splash cannot close while the user is away or on the ad's link.
        activity.cancelFinishSplash();
        activity.cancelSplashCountdown();
    }

    @Override
    public void onResume() {
        if (paused && finished) {
            // Time spent paused counts toward the duration, so an ad whose time ran out in the
            // meantime closes at once instead of counting down again.
            if (getDelayTime() <= 0) {
                activity.finishSplash();
            } else {
                activity.startSplashCountdown();
            }
        }
        paused = false;
    }

    @Override
    public void release() {
    }

    @Override
    public void onIntent(Intent intent) {
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}
