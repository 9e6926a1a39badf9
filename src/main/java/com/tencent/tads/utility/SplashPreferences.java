/*
 * A process-wide singleton over the private "SPLASH_AD_MANAGER" preferences. It keeps the handle
 * and a getAll snapshot taken when it is built in static fields. Setters write through to the
 * preferences, and getters read the snapshot once and memoize the value in instance fields. The
 * context matters only on the first getInstance call; if it is null, the handle stays null and
 * setters do nothing.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.adcore.utility.SLog;

import java.util.Map;

/**
 * Splash 默认私有数据配置类
 * 
 */
public class SplashPreferences {

	private static SharedPreferences sp;
	
	private static SplashPreferences instance;
	private int deviceLevel = 0;
	private String firstPlayDate;
	/**
	 * A snapshot taken at construction; writes through sp after that are not reflected here.
	 */
	private static Map<String, ?> cache;
	
	private SplashPreferences(Context context) {
		if (context != null) {
			sp = context.getSharedPreferences("SPLASH_AD_MANAGER", Context.MODE_PRIVATE);
			if (sp != null)
				cache = sp.getAll();
		}
	}
	
	public synchronized static SplashPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new SplashPreferences(context);
		}
		return instance;
	}
	
	public void setDeviceLevel(int deviceLevel) {
		if (sp == null)
			return ;
		// apply() writes to disk asynchronously on API 9 and later; older devices fall back to the
		// synchronous commit().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sp.edit().putInt("device_level", deviceLevel).apply();
		} else {
			sp.edit().putInt("device_level", deviceLevel).commit();
		}
	}
	
	public int getDeviceLevel() {
		// A value of 0 or below counts as unset, so the snapshot is checked on each call until it
		// holds a positive Integer. setDeviceLevel does not feed this field, so a new value shows
		// here only after reset and a rebuilt snapshot.
		if (deviceLevel <= 0 && cache != null) {
			Object result = cache.get("device_level");
			if (result instanceof Integer) {
				deviceLevel = (Integer)result;
			}
		}
		return deviceLevel;
	}
	
	public void setFirstPlayDate(String firstPlayDate) {
		SLog.d("SplashSharedPreferencesUtil", "putFirstPlayDate, date: " + firstPlayDate);
		// Memoized before the null check, so getFirstPlayDate returns the new value even when the
		// preferences could not be opened.
		this.firstPlayDate = firstPlayDate;
		if (sp == null)
			return ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sp.edit().putString("first_play_date", firstPlayDate).apply();
		} else {
			sp.edit().putString("first_play_date", firstPlayDate).commit();
		}
	}
	
	public String getFirstPlayDate() {
		if (firstPlayDate == null && cache != null) {
			Object result = cache.get("first_play_date");
			if (result instanceof String) {
				firstPlayDate = (String)result;
			}
		}
		return firstPlayDate;
	}
	
	/**
	 * Only the instance is cleared; the next getInstance builds a new one and, given a non-null
	 * context, takes a fresh snapshot.
	 */
	public synchronized static void reset() {
		instance = null;
	}
	
}
