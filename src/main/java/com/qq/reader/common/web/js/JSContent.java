package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.common.web.js.bridge.JsBridge;

/**
 * The JS object of the page's content calls (the app's pages, books and shelf that a page opens), on the activity that shows the page.
 */
public class JSContent extends JsBridge.BaseJsBridge {
    private final Activity activity;

    public JSContent(Activity activity) {
        this.activity = activity;
    }
}
