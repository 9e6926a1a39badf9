/*
 * Saves and reads single values in the private preferences file "ywlogin_share_date". The typed
 * put or get call is chosen from the runtime simple class name of the value or default. save does
 * not store values of any type besides String, Integer, Boolean, Float and Long, and load returns
 * null for them.
 */
package com.ixlefen.ywlogin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享首选项工具类
 */
public class SharedPrefsUtil {

	public static void save(Context context, String key, Object value) {
		// value must not be null, because getClass() would throw before anything is written.
		String type = value.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences("ywlogin_share_date", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) value);
		}

		// commit() writes synchronously, so the value is persisted when save returns.
		editor.commit();
	}

	public static Object load(Context context, String key, Object defaultObject) {
		// The default decides which getter runs: passing 0 autoboxes to Integer, so the key is
		// read with getInt and 0 comes back when it is missing.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences("ywlogin_share_date", Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sharedPreferences.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sharedPreferences.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sharedPreferences.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sharedPreferences.getLong(key, (Long) defaultObject);
		}
		return null;
	}
}
