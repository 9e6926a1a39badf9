package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.readpage.business.gdt.AdSlotUtils;

/**
 * The launcher. It shows the start screen for a moment while the ad config is fetched, and hands
 * on to the home screen, with the splash ad screen over it when a splash ad is due.
 */
public class SplashActivity extends ReaderBaseActivity {

    private static final long SPLASH_DELAY_MILLIS = 800;

    private final Runnable handOn = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        disableUseAnimation();
        disableUseHomeSplash();
        ReaderApplication.timeLog.addSplit("SplashActivity onCreate");
        setContentView(R.layout.splash_start);
        AdvManager.getInstance(this).requestAdv();
        mHandler.postDelayed(handOn, SPLASH_DELAY_MILLIS);
    }

    private void goHome() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The ad SDK's splash and insert ads are due once their interval has passed; the app's own
        // splash ads whenever their position holds one.
        int advType = AdSlotUtils.getSplashAd("START_SPLASH") != null ? 1004
                : AdSlotUtils.getInsertAd("START_SPLASH") != null ? 1003
                : !AdvManager.getInstance(this).getAdvList("204182").isEmpty() ? 1000 : 0;
        if (advType != 0) {
            startActivity(new Intent(this, SplashADVActivity.class).putExtra("ADV_TYPE", advType));
        }
        ReaderApplication.timeLog.addSplit("SplashActivity goHome");
        finish();
    }

    @Override
    public boolean isNeedImmerseMode() {
        return false;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(handOn);
        super.onDestroy();
    }
}
