/*
 * Stand-in for the X5 browser core's WebView (com.tencent.smtt.sdk.WebView), which no registry serves.
 * Without the X5 core the SDK itself falls back to the system WebView; this does the same.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
