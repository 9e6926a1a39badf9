/*
 * Stand-in for com.tencent.util.WeakReferenceHandler, a helper of Tencent's libraries that no registry
 * serves: a Handler that holds its Handler.Callback only weakly, so a pending message does not keep an
 * activity or view alive. Once the callback is gone, messages are dropped.
 */
package com.tencent.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {
    private final WeakReference<Handler.Callback> callbackRef;

    public WeakReferenceHandler(Handler.Callback callback) {
        super();
        callbackRef = new WeakReference<>(callback);
    }

    public WeakReferenceHandler(Looper looper, Handler.Callback callback) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
