/*
 * Caches a debug splash type read from the private "ad_debug" preferences under "ad_splash_type",
 * and opens those preferences lazily when TadUtil.CONTEXT was null at class load.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad 模块配置Debug类
 *
 */
public class AdDebugPreferences {

	private static SharedPreferences debugSp;
	private static int splashType = -1;
	
	static {
		debugSp = TadUtil.CONTEXT != null ? TadUtil.CONTEXT.getSharedPreferences("ad_debug", Context.MODE_PRIVATE) : null;
	}
	
	public static int getSplashType() {
		// A value of -1 means not read yet, so an absent key (which also yields -1) is read again
		// on every call until a non-negative value is stored.
		if (splashType < 0) {
			if (debugSp != null) {
				splashType = debugSp.getInt("ad_splash_type", -1);
			} else {
				debugSp = TadUtil.CONTEXT != null ? TadUtil.CONTEXT.getSharedPreferences("ad_debug", Context.MODE_PRIVATE) : null;
				if (debugSp != null) {
					splashType = debugSp.getInt("ad_splash_type", -1);
				}
			}
		}
		return splashType;
	}
	
}
