package com.qq.reader.common.stat.newstat;

import org.json.JSONObject;

import java.util.Map;

/**
 * Puts a stat event's extra fields into the one "param" value that is sent with it: the fields as
 * a JSON object text, e.g. {"bid":"100"}.
 */
class StatParamEncoder {

    static String encode(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
