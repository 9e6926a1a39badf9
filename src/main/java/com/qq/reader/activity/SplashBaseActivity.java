/*
 * Base for splash screens. onCreate turns off swipe-back, animation and the home splash, then
 * queues a stats task. Subclasses drive timing through the shared mHandler with two message codes:
 * 212 for countdown ticks and 200 for closing. Each start helper removes any queued copy of its
 * message before sending, so repeated calls do not stack duplicates.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

public class SplashBaseActivity extends ReaderBaseActivity implements EventListener {


    @Override
    public boolean isNeedImmerseMode() {
        return false;
    }

    /**
     * Set by subclasses once the splash content is bound and about to load; nothing in this class
     * reads it.
     */
    public boolean splashShown = false;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setSwipeBackEnable(false);
        disableUseAnimation();
        disableUseHomeSplash();

        fetchSplashAdvStats();

    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            default:
                break;
            // swallow the back key
            case 4:
                return true;
        }
        return false;
    }


    private void fetchSplashAdvStats() {
        // Queued as a ReaderShortTask. AdvSplashFetch is counted on every run. AdvSplashExpectShow
        // is counted only while the stored fetch flag is unset, and setting the flag right after
        // stops later runs from counting it again unless the flag is cleared.
        TaskScheduler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                RDM.stat("AdvSplashFetch", null, ReaderApplication.getApplicationImp());

                if (!AppConfig.SplashPrefs.getSplashFetchFlag(ReaderApplication.getApplicationImp())) {
                    RDM.stat("AdvSplashExpectShow", null, ReaderApplication.getApplicationImp());
                }
                AppConfig.SplashPrefs.setSplashFetchFlag(ReaderApplication.getApplicationImp());
            }
        });
    }


    public void startSplashCountdown() {
        // Cancelling first keeps a restart from leaving two tick chains running.
        cancelSplashCountdown();
        mHandler.sendEmptyMessage(212);
    }

    public void cancelSplashCountdown() {
        if (mHandler.hasMessages(212)) {
            mHandler.removeMessages(212);
        }
    }

    public void finishSplash() {
        cancelFinishSplash();
        mHandler.sendEmptyMessage(200);
    }

    public void cancelFinishSplash() {
        if (mHandler.hasMessages(200)) {
            mHandler.removeMessages(200);
        }
    }

    @Override
    public void doFunction(Bundle arg0) {

    }

    @Override
    public Activity getFromActivity() {
        return this;
    }
}
