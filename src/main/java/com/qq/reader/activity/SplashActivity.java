package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;

/**
 * The launcher. It shows the start screen for a moment and hands on to the home screen.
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
        mHandler.postDelayed(handOn, SPLASH_DELAY_MILLIS);
    }

    private void goHome() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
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
