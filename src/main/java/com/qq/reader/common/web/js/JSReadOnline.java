package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.common.web.js.bridge.JsBridge;

/**
 * The JS object of the read-online calls of a page, on the activity that shows the page.
 */
public class JSReadOnline extends JsBridge.BaseJsBridge {
    private final Activity activity;

    public JSReadOnline(Activity activity) {
        this.activity = activity;
    }
}
