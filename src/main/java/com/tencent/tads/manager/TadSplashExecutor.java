package com.tencent.tads.manager;

import com.tencent.tads.lview.SplashRequest;
import com.tencent.tads.utility.TadUtil;

/**
 * Sends the splash preload request (adType 2): its answer is cached with its files for the next
 * starts.
 */
public class TadSplashExecutor {
    public static void requestSplashAd() {
        SplashRequest request = new SplashRequest(TadUtil.getUUID(), 2, null);
        request.sendRequest();
    }
}
