package com.torratro.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the comic module's callbacks on the main thread.
 */
public class MainThreadHandler extends Handler {

    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    public void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
