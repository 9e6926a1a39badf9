/*
 * Stand-in for the Midas pay SDK's H5 bridge (com.tencent.midas.api.APMidasPayAPI), a billing service
 * that no registry serves. No payment can be made here: h5PayHook never takes a page's alert as a
 * finished payment, so every purchase stays unpaid.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;

public class APMidasPayAPI {
    /** What h5PayHook answers when the alert is not a payment result (0 would mean paid). */
    public static final int NOT_PAY_RESULT = -1;

    public static void h5PayInit(Activity activity, WebView webView) {
    }

    public static int h5PayHook(Activity activity, WebView webView, String url, String message, JsResult result) {
        return NOT_PAY_RESULT;
    }
}
