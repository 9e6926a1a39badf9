package com.ixlefen.ywlogin;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a Cookie header ("a=1; b=2") into its names and values; null for no cookies.
 */
public class CookieParser {

    public static Map<String, String> parseCookies(String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
