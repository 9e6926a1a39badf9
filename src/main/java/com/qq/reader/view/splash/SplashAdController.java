/*
 * Contract through which a splash activity drives an ad. It covers supplying ad info and type,
 * binding views of the returned layout, loading, forwarding ticks, lifecycle events and intents,
 * checking finish state, and releasing.
 */
package com.qq.reader.view.splash;

import android.content.Intent;

import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.cservice.adv.AdvItem;

public interface SplashAdController {


    void setAdvInfo(AdvItem advItem);

    void setAdType(int adType);

    int getLayoutId();

    void bindViews(SplashBaseActivity activity);

    void onStart2();

    void onTick(int millisUntilFinished);

    void loadAd();

    long getDelayTime();

    void onPause();

    void onResume();

    void release();

    void onIntent(Intent intent);

    boolean isFinished();

}
