/*
 * Static helper that compares the running device's Build.VERSION.SDK_INT against a fixed API
 * level.
 */
package com.qq.reader.common.utils;

import android.os.Build;

public class BuildUtils {

	/**
	 * 是否版本不低于gingerbread(SDK_INT大于等于9)
	 * @return SDK_INT大于等于9时返回true
	 */
	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= 9;
	}

}
