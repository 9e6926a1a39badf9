/*
 * Builds a canned splash ad response for testing when AdDebugPreferences holds a debug splash
 * type, and returns an empty string otherwise. The JSON has ret 0 and an index array with one
 * entry. That entry uses today's date as its channel and names a rot and loc. It also has an order
 * array with a single order whose sub_type is the debug type.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.utility.SLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad 测试帮助类
 * 
 */
public class TadTestHelper {
	
	public static String getTestSplashResponse() {
		int splashType = AdDebugPreferences.getSplashType();
		SLog.d("TadTestHelper", "getTestSplashResponse invoked: splashType = " + splashType);
		// A negative type means no debug type is stored, so callers get the same empty string as
		// on a build failure.
		if (splashType < 0)
			return "";
		JSONObject jsonObject = new JSONObject();
		try {
			int ret = 0;
			jsonObject.put("ret", ret);
			JSONArray result = new JSONArray();
			JSONObject resultElem = new JSONObject();
			resultElem.put("channel", TadUtil.getTodayDate());
			JSONObject splashObject = new JSONObject();
			// The rot string carries the same number as the oid of the single order below, which
			// ties the index entry to that order.
			splashObject.put("rot", "112639210");
			splashObject.put("loc", "KBS_APP_Splash");
			resultElem.put("splash", splashObject);
			result.put(resultElem);
			jsonObject.put("index", result);
			
			JSONArray order = new JSONArray();
			JSONObject orderObject = new JSONObject();
			orderObject.put("oid", 112639210);
			orderObject.put("cid", 111371280);
			orderObject.put("resource_url0", 
					"http://cdn.example/website/201612/KBS_APP_Splash_cf181334031e40cca88fabe6431f4101_0.jpg?md5=68f7001fb8127dfd3ada679f12e6bb0f");
			// The debug type is passed through as sub_type. Only types 2 and 1 add extra fields: 2
			// adds a zip resource with its own time life, and 1 adds a video id and video time
			// life. Other non-negative types carry just the image.
			orderObject.put("sub_type", splashType);
			orderObject.put("timelife", 5);
			orderObject.put("full_screen_click", "1");
			orderObject.put("icon", "跳过广告");
			orderObject.put("url", "http://ads.example/lab/InputTest/index2.html");
			if (splashType == 2) {
				orderObject.put("resource_url1", "http://cdn.example/website/201611/shhs_ANS_20161125150654128.zip?md5=6a6847f175f594203b74a467d0da3da2");
				orderObject.put("h5_timelife", 5);
			} else if (splashType == 1) {
				orderObject.put("video", "j02008fj4a3");
				orderObject.put("video_timelife", 5);
			}
			order.put(orderObject);
			jsonObject.put("order", order);
		} catch (Throwable throwable) {
			// Any exception while building the JSON yields an empty string, the same result as
			// having no debug type.
			return "";
		}
		return jsonObject.toString();
	}
	
}
