package com.qq.reader;

import android.app.Application;
import android.content.Context;
import android.util.TimingLogger;

/**
 * The application. Its instance is set in attachBaseContext, before any class whose static
 * initialisers read files dirs through getApplicationImp() (common.config.AppConfig) can load.
 */
public class ReaderApplication extends Application {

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
    }
}
