/*
 * Collects statistics parameters into a HashMap and silently drops any put whose key or value is
 * null or empty; getEntries exposes the live map.
 */
package com.qq.reader.statistics.param;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

// 只保存 key 和 value 都不为空的参数
public class ParamMap {

    private Map<String, String> entries = new HashMap<>();

    public void put(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
        entries.put(key, value);
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
