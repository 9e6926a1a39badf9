/*
 * Writes error-level log messages, under a fixed or caller-given tag, only when Urls.isDebug is
 * true.
 */
package com.ixlefen.ywlogin;

import android.util.Log;

public class Logger2 {

	private static String TAG = "LoginSDK";

	public static void logError(String message) {
		if (Urls.isDebug) {
			Log.e(TAG, message);
		}
	}

	public static void logErrorWithTag(String tag, String message) {
		if (Urls.isDebug) {
			Log.e(tag, message);
		}
	}

}
