/*
 * Merges statistics parameters into a URL's "stat_params" query value, which holds a URL-encoded
 * JSON object. Each appendStatParams overload first finds the current value with a regex and then
 * decodes and parses it. It puts the new keys over the old ones, so new values win, and re-encodes
 * the result. It then either replaces the old "stat_params=..." text or appends a new query
 * parameter. jsonToQuery separately flattens a JSON string into "&"-joined key=value pairs, and
 * failures in any method are logged rather than thrown.
 */
package com.qq.reader.common.stat.commstat;

import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatUtils {

	/**
	 * Pairs come in the order keys() yields them, and nothing is URL-encoded, so {"a":1,"b":"x"}
	 * gives "a=1&b=x". Malformed JSON prints the stack trace and returns whatever was built so
	 * far, usually "".
	 */
	public static String jsonToQuery(String json) {
		if (TextUtils.isEmpty(json)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();

		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> iterator = object.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = object.optString(key);
				if (value != null) {
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(key).append("=").append(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * When the URL has no parseable stat_params, the given text is inserted as it stands, even if
	 * it is not JSON. Otherwise both sides are merged as JSON, and if statParams is not valid JSON
	 * the URL comes back unchanged.
	 */
	public static String appendStatParams(String url, String statParams) {
		if (TextUtils.isEmpty(url) || statParams == null || statParams.length() == 0) {
			return url;
		}

		String oldStatParams = extractStatParams(url);
		JSONObject oldjsonObject = parseStatParams(oldStatParams);
		if (oldjsonObject == null) {
			url = replaceStatParams(url, oldStatParams, statParams);
		} else {
			try {
				JSONObject newJsonObject = new JSONObject(statParams);
				mergeJson(oldjsonObject, newJsonObject);
				url = replaceStatParams(url, oldStatParams, oldjsonObject.toString());
			} catch (JSONException e) {
				Logger.e("StatUtils", e.getMessage());
			}
		}
		return url;
	}

	/**
	 * When an old object parses, the new keys are merged into it and it replaces statObject.
	 * Otherwise statObject is written on its own.
	 */
	public static String appendStatParams(String url, JSONObject statObject) {
		if (TextUtils.isEmpty(url) || statObject == null) {
			return url;
		}
		String oldStatParams = extractStatParams(url);
		JSONObject oldJsonObject = parseStatParams(oldStatParams);
		if (oldJsonObject != null) {
			mergeJson(oldJsonObject, statObject);
			statObject = oldJsonObject;
		}
		url = replaceStatParams(url, oldStatParams, statObject.toString());
		return url;
	}

	/**
	 * An absent or unparseable old value is dropped, so the result then holds only the map's
	 * entries.
	 */
	public static String appendStatParams(String url, Map<String, String> statMap) {
		if (TextUtils.isEmpty(url) || statMap == null || statMap.isEmpty()) {
			return url;
		}
		String oldStatParams = extractStatParams(url);
		JSONObject oldJsonObject = parseStatParams(oldStatParams);
		if (oldJsonObject == null) {
			oldJsonObject = new JSONObject();
		}
		mergeMap(oldJsonObject, statMap);
		url = replaceStatParams(url, oldStatParams, oldJsonObject.toString());
		return url;
	}

	/**
	 * The value is always encoded here, so callers pass raw JSON text. With no old value, "a?x=1"
	 * becomes "a?x=1&stat_params=" plus the encoded text, and "a" gets "?" instead of "&".
	 * String.replace swaps every occurrence of the old pair.
	 */
	private static String replaceStatParams(String url, String oldStatParams, String newStatParams) {
		if (newStatParams == null) {
			return url;
		}
		try {
			String encodedParam = "stat_params=" + URLEncoder.encode(newStatParams, "utf-8");
			if (!TextUtils.isEmpty(oldStatParams)) {
				// oldStatParams holds only the value, so the key is matched with it
				url = url.replace("stat_params=" + oldStatParams, encodedParam);
			} else {
				if (url.contains("?")) {
					url += "&" + encodedParam;
				} else {
					url += "?" + encodedParam;
				}
			}
		} catch (Exception e) {
			Logger.e("StatUtils", e.getMessage());
		}
		return url;
	}

	private static String extractStatParams(String url) {
		// The match runs up to the next "&", so the returned value is still URL-encoded. The
		// method returns null when there is no match.
		Pattern pattern = Pattern.compile("[^\\?&]?stat_params=[^&]+");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			String params = matcher.group().substring("stat_params=".length());
			if (!TextUtils.isEmpty(params)) {
				return params;
			}
		}
		return null;
	}

	/**
	 * Any leftover "stat_params=" prefix is stripped before decoding. Null is returned for empty
	 * input or for text that does not parse.
	 */
	private static JSONObject parseStatParams(String statParams) {
		if (!TextUtils.isEmpty(statParams)) {
			String str = statParams.replace("stat_params=", "").trim();
			if (!TextUtils.isEmpty(str)) {
				try {
					return new JSONObject(URLDecoder.decode(str, "utf-8"));
				} catch (Exception e) {
					Logger.e("StatUtils", e.getMessage());
				}
			}
		}
		return null;
	}

	private static void mergeMap(JSONObject merged, Map<String, String> map) {
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			try {
				merged.put(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				Logger.w("StatUtils", e.getMessage());
			}
		}
	}

	/**
	 * Every key of other overwrites merged and is stored as a string. Merging {"a":2,"b":3} into
	 * {"a":1} gives a="2" and b="3".
	 */
	private static void mergeJson(JSONObject merged, JSONObject other) {
		Iterator iterator = other.keys();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next().toString();
				merged.put(key, other.optString(key));
			} catch (Exception e) {
				Logger.e("StatUtils", e.getMessage());
			}
		}
	}

}
