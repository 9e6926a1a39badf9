package com.qq.reader.common.web.js;

import android.os.Handler;

import com.qq.reader.common.web.js.bridge.JsBridge;

/**
 * The JS object of an ad pop-up's page: the page closes its pop-up (message 300023 to the
 * pop-up's handler).
 */
public class JSAdv extends JsBridge.BaseJsBridge {
    private final Handler handler;
    private Handler.Callback callback;

    public JSAdv(Handler handler) {
        this.handler = handler;
    }

    /**
     * Told of the page's other calls, when the pop-up wants them.
     */
    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    public void close(String unused) {
        handler.sendEmptyMessage(300023);
    }
}
