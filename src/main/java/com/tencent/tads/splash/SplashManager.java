package com.tencent.tads.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.TadUtil;

/**
 * The splash ad's entry for the host app. The ad service is a plain stand-in here: no splash ad is
 * ever chosen, so each request answers "no ad" and nothing counts down.
 */
public class SplashManager {
    public static boolean needFullScreen = true;

    private static OnSplashPlayingListener playingListener;
    private static OnOrderCacheUpdateListener orderCacheUpdateListener;
    private static boolean started;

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

    public static void setOnOrderCacheUpdateListener(OnOrderCacheUpdateListener listener) {
        orderCacheUpdateListener = listener;
    }

    public static OnOrderCacheUpdateListener getOnOrderCacheUpdateListener() {
        return orderCacheUpdateListener;
    }

    public static void start(Context context) {
        if (AdCoreUtils.CONTEXT == null && context != null) {
            TadUtil.init(context);
        }
        started = true;
    }

    public static void requestSplashAd(OnSplashAdShowListener listener) {
        SLog.d("SplashManager", "requestSplashAd, started: " + started + ", no ad");
        if (listener != null) {
            listener.onNonAd();
        }
    }

    public static void setOnSplashPlayingListener(OnSplashPlayingListener listener) {
        playingListener = listener;
    }

    public static void onIntent(Activity activity, Intent intent) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void stop() {
        started = false;
        playingListener = null;
    }
}
