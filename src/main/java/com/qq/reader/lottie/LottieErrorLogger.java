/*
 * Logs Lottie failure results: each result is cast to Throwable, and any non-null one is written
 * as an error under the tag 'LottieLoader'.
 */
package com.qq.reader.lottie;

import com.airbnb.lottie.LottieListener;
import com.qq.reader.common.monitor.debug.Logger;

public class LottieErrorLogger implements LottieListener {

    @Override
    public void onResult(Object result) {
        logError((Throwable) result);
    }

    public void logError(Throwable tr) {
        if (tr == null) {
            return;
        }
        Logger.e("LottieLoader", tr.toString());
    }
}
