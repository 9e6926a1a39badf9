/*
 * Base for splash ad controllers. It keeps the ad type set through setAdType, which starts at 0,
 * and sends statistics events whose params carry the given cl value and that type.
 */
package com.qq.reader.view.splash;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSplashAd implements SplashAdController {
    protected int adType = 0;

    @Override
    public void setAdType(int adType) {
        this.adType = adType;
    }

    protected void reportEvent(String eventId, String cl) {
        Map<String, String> params = new HashMap<>();
        params.put("cl", cl);
        params.put("type", String.valueOf(adType));

        RDM.stat(eventId, params, ReaderApplication.getApplicationImp());
    }
}
