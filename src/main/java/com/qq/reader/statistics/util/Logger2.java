/*
 * Sends messages to logcat at info level only while StatConfig.debugEnabled is set.
 */
package com.qq.reader.statistics.util;

import android.util.Log;

import com.qq.reader.statistics.StatConfig;

public class Logger2 {

	public static void log(String tag, String content) {
		if (StatConfig.debugEnabled) {
			Log.i(tag, content);
		}
	}

}
