package com.qq.reader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TimingLogger;

import com.ixlefen.ywlogin.HostType;
import com.ixlefen.ywlogin.YWLogin;
import com.qq.reader.common.screen.ScreenAdaptationUtil;
import com.qq.reader.statistics.StatConfig;
import com.qq.reader.statistics.StatIds;
import com.qq.reader.statistics.StatManager;
import com.tencent.matrix.MatrixHandler;
import com.qq.reader.common.receiver.ReceiverRegistry;
import com.qq.reader.statistics.StatReporterImpl;

/**
 * The application. Its instance is set in attachBaseContext, before any class whose static
 * initialisers read files dirs through getApplicationImp() (common.config.AppConfig) can load.
 */
public class ReaderApplication extends Application {

    private static final String START_PREFS = "reader_start";
    private static final String KEY_STARTED_BEFORE = "started_before";

    private static ReaderApplication sInstance;

    /**
     * Start-up and book-open timing; splits show in the log under the tag "ReaderTiming" when
     * that tag is enabled for VERBOSE.
     */
    public static TimingLogger timeLog = new TimingLogger("ReaderTiming", "start");

    /**
     * True during the first session after the app was installed.
     */
    public static boolean isFirstInstall = false;

    /**
     * Height of the home screen's tab bar, 0 until the home screen has laid it out.
     */
    public static int tabViewHeight = 0;

    /**
     * Resumed activities minus paused ones; above 0 while the app is in the foreground.
     */
    public static int isAppInForegroundResumeCount = 0;

    public static ReaderApplication getApplicationImp() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeLog.addSplit("ReaderApplication onCreate");
        YWLogin.init(this, new ContentValues(), HostType.RELEASE);
        SharedPreferences prefs = getSharedPreferences(START_PREFS, MODE_PRIVATE);
        isFirstInstall = !prefs.getBoolean(KEY_STARTED_BEFORE, false);
        if (isFirstInstall) {
            prefs.edit().putBoolean(KEY_STARTED_BEFORE, true).apply();
        }
        StatManager.getInstance().init(new StatReporterImpl(), this, StatConfig.debugEnabled,
                StatIds.Ids.view_holder_key);
        ScreenAdaptationUtil.init(this);
        MatrixHandler.getInstance().initMatrix();
        new ReceiverRegistry().registerAll();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                isAppInForegroundResumeCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isAppInForegroundResumeCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
