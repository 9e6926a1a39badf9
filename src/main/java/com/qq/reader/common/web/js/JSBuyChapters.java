/*
 * Holds the Activity it was built with; its choose method takes a parameter string and returns
 * without acting.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.common.web.js.bridge.JsBridge.BaseJsBridge;

public class JSBuyChapters extends BaseJsBridge {

    private Activity activity;

    public JSBuyChapters(Activity activity) {
        this.activity = activity;
    }

    public void choose(String params) {
    }

}
