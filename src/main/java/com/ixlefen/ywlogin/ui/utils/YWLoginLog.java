package com.ixlefen.ywlogin.ui.utils;

import android.util.Log;

/**
 * The login screens' log, under the SDK's tag.
 */
public class YWLoginLog {

    private static final String TAG = "LoginSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
