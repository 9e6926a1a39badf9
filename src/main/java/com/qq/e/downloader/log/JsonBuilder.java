/*
 * Wraps a JSONObject so that callers can build or extend it without handling JSONException; errors
 * only print a stack trace.
 */
package com.qq.e.downloader.log;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private JSONObject json;

    public JsonBuilder() {
        json = new JSONObject();
    }

    /**
     * A null or blank string, the text "null" in any case, or content that cannot be parsed all
     * start from an empty object.
     */
    public JsonBuilder(String content) {
        try {
            if (content == null || content.trim().isEmpty() || content.toLowerCase().equals("null")) {
                json = new JSONObject();
            } else {
                json = new JSONObject(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
    }

    /**
     * Entries with an empty name or a null value are skipped, and it returns this so that calls
     * chain. A value JSONObject rejects, such as a NaN double, is dropped silently.
     */
    public JsonBuilder put(String name, Object field) {
        try {
            if (!TextUtils.isEmpty(name) && field != null) {
                json.put(name, field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public JSONObject getJson() {
        return json;
    }
}
