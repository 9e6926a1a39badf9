/*
 * Stand-in for the Midas pay SDK (com.tencent.midas.api.APMidasPayAPI): its charge and its H5 bridge,
 * a billing service that no registry serves. No payment can be made here: launchPay answers every charge
 * unpaid and h5PayHook never takes a page's alert as a finished payment, so every purchase stays unpaid.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;

public class APMidasPayAPI {
    /** What h5PayHook answers when the alert is not a payment result (0 would mean paid). */
    public static final int NOT_PAY_RESULT = -1;
    /** What launchPay answers for a paid charge; PAYRESULT_ERROR for one that was not paid. */
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_ERROR = -1;

    /** Charges saveValue coins (0: the payer picks) to the signed-in account: never paid here. */
    public static int launchPay(Activity activity, int saveValue) {
        return PAYRESULT_ERROR;
    }

    public static void h5PayInit(Activity activity, WebView webView) {
    }

    public static int h5PayHook(Activity activity, WebView webView, String url, String message, JsResult result) {
        return NOT_PAY_RESULT;
    }
}
