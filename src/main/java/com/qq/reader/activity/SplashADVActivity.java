/*
 * Hosts a splash advertisement. onCreate reads an ad type from the launch intent, looks up the
 * matching ad item, and creates one SplashAdController implementation that supplies the layout,
 * binds the views and loads the ad. Pause, resume, new-intent and destroy calls are passed on to
 * that controller. Handler messages from the base class drive a per-second countdown tick and the
 * final close, which uses a fade transition.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.leak.ActivityLifecycleHelper;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.readpage.business.gdt.AdSlotUtils;
import com.qq.reader.view.splash.GdtSplashAd;
import com.qq.reader.view.splash.GdtSplashPresenter;
import com.qq.reader.view.splash.ImageSplashAd;
import com.qq.reader.view.splash.SplashAdController;
import com.qq.reader.view.splash.SplashWebPage;
import com.qq.reader.view.splash.VideoSplashPresenter;

import java.util.List;

public class SplashADVActivity extends SplashBaseActivity {


    Context context;

    private SplashAdController splashView;


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        context = this;

        // Stays 1000 when the intent, its extras or the ADV_TYPE key are missing, which selects
        // the image controller below.
        int advType = 1000;
        Intent mIntent = getIntent();
        if (mIntent != null) {
            Bundle bundle = mIntent.getExtras();
            if (bundle != null) {
                advType = bundle.getInt("ADV_TYPE", 1000);
            }
        }

        AdvItem item = null;

        // Types 1004 and 1003 take their item from the HOME_SPLASH slot through different
        // AdSlotUtils lookups. Every other type uses the first entry of ad list 204182, and item
        // stays null if that list is null or empty.
        if (advType == 1004) {
            item = AdSlotUtils.getSplashAd("HOME_SPLASH");
        } else if (advType == 1003) {
            item = AdSlotUtils.getInsertAd("HOME_SPLASH");
        } else {
            List<AdvItem> list = AdvManager.getInstance(getApplicationContext()).getAdvList("204182");
            if (list != null && list.size() > 0) {
                item = list.get(0);
            }
        }


        switch (advType) {
            case 1000:
                splashView = new ImageSplashAd();
                break;
            case 1001:
                splashView = new VideoSplashPresenter();
                break;
            case 1002:
                splashView = new SplashWebPage();
                break;
            case 1003:
                splashView = new GdtSplashAd();
                break;
            case 1004:
                splashView = new GdtSplashPresenter();
                break;
        }

        // The item, possibly null, is set before the layout is inflated and the views are bound;
        // loadAd runs last, after splashShown is set.
        splashView.setAdvInfo(item);
        setContentView(splashView.getLayoutId());
        splashView.setAdType(1);

        splashView.bindViews(this);
        ScreenModeUtils.setStatusBar(this, getWindow(), false);
        splashShown = true;
        splashView.loadAd();

    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.e(SplashADVActivity.class.getSimpleName(), "onPause: ");
        splashView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(SplashADVActivity.class.getSimpleName(), "onResume: ");
        splashView.onResume();
        ReaderApplication.timeLog.addSplit("SplashADVActivity onResume");
        RDM.stat("event_F209", null, ReaderApplication.getApplicationImp());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        splashView.onIntent(intent);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // countdown tick
            case 212:
                // Splits the remaining delay into whole seconds and a sub-second rest so the next
                // tick lands on a second boundary. For example, 3400 ms gives onTick(4) and a
                // re-post after 400 ms, while a delay of 0 shows 1 and closes the splash.
                long delay = splashView.getDelayTime();
                long rest = delay % 1000;
                int time = (int) (delay / 1000);
                splashView.onTick(time + 1);
                if (delay > 0) {
                    // For an exact multiple such as 3000 the rest is 0, so the tick is re-posted
                    // immediately.
                    mHandler.sendEmptyMessageDelayed(212, rest);
                } else {
                    finishSplash();
                }
                return true;

            // leave the splash screen
            case 200:
                // Removes any queued tick so no countdown message is handled after finishing
                // starts.
                cancelSplashCountdown();
                finish();
                return true;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The context field points at this activity, so its references are cleared after the
        // controller is released.
        splashView.release();
        ActivityLifecycleHelper.clearReferences(context);
    }

    @Override
    public void finish() {
        super.finish();
        // The short fade applies to every finish, including the one triggered by message 200.
        overridePendingTransition(R.anim.short_alpha_in, R.anim.short_alpha_out);
    }


}
