package com.tencent.tads.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.manager.SplashAdManager;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.view.SplashAdH5View;
import com.tencent.tads.view.SplashAdVideoView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The splash ad's entry for the host app. start reads the cached splash index (SplashAdManager) and
 * asks the ad server for the next one; requestSplashAd picks the order of this start from the cache
 * (asking the server in real time for a CPM order) and, when its fodder is cached, hands the host a
 * view of it (onStart); with no order, or none whose fodder is there, it answers onNonAd.
 */
public class SplashManager {
    public static boolean needFullScreen = true;
    /** The splash channel of this app's index. */
    public static final String CHANNEL = "splash";
    /** How long a real-time request may take before the cached choice stands, in milliseconds. */
    static final long REALTIME_TIMEOUT = 1500;

    private static OnSplashPlayingListener playingListener;
    private static OnOrderCacheUpdateListener orderCacheUpdateListener;
    private static OnLoadAnimationListener loadAnimationListener;
    private static boolean started;
    private static SplashAdView shownView;

    public interface OnSplashAdShowListener {
        void onStart(SplashAdViewCreater creater);

        void onNonAd();

        void onEnd(int cause);

        void onJump();

        void onSplashWillShow();
    }

    public interface OnSplashPlayingListener {
        void onCountDown(int seconds);

        void onCountDownStoped();
    }

    /** Told when the files of the cached ads are ready: 1 images, 3 H5 pages. */
    public interface OnOrderCacheUpdateListener {
        void onCacheUpdate(int type);
    }

    /** The host's entry animation, played before the ad's time starts. */
    public interface OnLoadAnimationListener {
        void onLoadAnimation(SplashAdView view);
    }

    public static void setOnOrderCacheUpdateListener(OnOrderCacheUpdateListener listener) {
        orderCacheUpdateListener = listener;
    }

    public static OnOrderCacheUpdateListener getOnOrderCacheUpdateListener() {
        return orderCacheUpdateListener;
    }

    public static OnLoadAnimationListener getOnLoadAnimationListener() {
        return loadAnimationListener;
    }

    public static void start(Context context) {
        if (TadUtil.CONTEXT == null && context != null) {
            TadUtil.init(context);
        }
        SplashAdManager.getInstance().start(true);
        SplashAdManager.getInstance().updateSplashAd();
        started = true;
    }

    public static void requestSplashAd(final OnSplashAdShowListener listener) {
        SLog.d("SplashManager", "requestSplashAd, started: " + started);
        final SplashAdManager manager = SplashAdManager.getInstance();
        final SplashAdLoader loader = new SplashAdLoader(TadUtil.getUUID());
        loader.channel = CHANNEL;
        final String selectId = loader.loadId;
        final SplashAdManager.NextOrderResult result = manager.getNextOrderInCache(loader, selectId);
        if (!result.needRealTimeRequest) {
            manager.getCacheSplashAd(loader, result, selectId);
            answer(loader, listener);
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean();
        loader.schedule2(new Runnable() {
            @Override
            public void run() {
                if (answered.getAndSet(true)) {
                    return;
                }
                loader.clearTimeoutTask();
                if (!loader.ready) {
                    manager.getCacheSplashAd(loader, result, selectId);
                }
                answer(loader, listener);
            }
        }, REALTIME_TIMEOUT, selectId);
    }

    private static void answer(final SplashAdLoader loader, OnSplashAdShowListener listener) {
        if (listener == null) {
            return;
        }
        if (!loader.isValidSplash()) {
            loader.pingEmpty();
            listener.onNonAd();
            return;
        }
        final OnSplashAdShowListener show = listener;
        listener.onStart(new SplashAdViewCreater() {
            @Override
            public SplashAdView createSplashAdView(Activity activity) {
                SplashAdView view = loader.type == 1 ? new SplashAdVideoView(activity, loader, show)
                        : loader.type == 2 ? new SplashAdH5View(activity, loader, show)
                        : new SplashAdView(activity, loader, show);
                shownView = view;
                return view;
            }
        });
    }

    public static void setOnSplashPlayingListener(OnSplashPlayingListener listener) {
        playingListener = listener;
    }

    static OnSplashPlayingListener getOnSplashPlayingListener() {
        return playingListener;
    }

    public static void onIntent(Activity activity, Intent intent) {
    }

    public static void onPause(Activity activity) {
        SplashAdView view = shownView;
        if (view != null && !view.splashClosed) {
            view.pauseSplash();
            view.onSwitchBackground(System.currentTimeMillis() - view.showStartTime);
        }
    }

    public static void onResume(Activity activity) {
        SplashAdView view = shownView;
        if (view != null && !view.splashClosed && view.showStartTime > 0) {
            view.onSwitchFront(true);
        }
    }

    public static void stop() {
        SplashAdView view = shownView;
        if (view != null) {
            view.recycle();
        }
        shownView = null;
        started = false;
        playingListener = null;
        SplashAdManager.getInstance().stop(false);
    }
}
