package com.qq.reader.common.web.js;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.common.web.js.bridge.JsBridge;

/**
 * The JS object ("mclient") of a page that keeps files offline; OfflineManager answers on the
 * handler registered under name.
 */
public class JSOfflineInterface extends JsBridge.BaseJsBridge {
    private final Activity activity;
    private final Handler handler;
    private final String name;

    public JSOfflineInterface(Activity activity, Handler handler, String name) {
        this.activity = activity;
        this.handler = handler;
        this.name = name;
    }
}
