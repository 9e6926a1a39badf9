/*
 * Holds one monitoring switch named by a type tag, with an enable flag that callers set directly
 * or read from JSON through parseData. Subclasses pass their own tag to the constructor and
 * override parseData to read extra flags.
 */
package com.tencent.matrix.model;

import org.json.JSONObject;

/**
 * MatrixConfig模型定义
 */

public class MatrixConfig {
    public static final String TAG_IO = "io"; //IO监控
    public static final String TAG_TRACE = "trace"; //方法执行监控和fps监控

    private String type;
    private boolean enable;

    public MatrixConfig(String type) {
        this.type = type;
    }

    public void parseData(JSONObject jsonObject) {
        // A null object leaves the current enable value as it was.
        if (jsonObject == null) {
            return;
        }
        // optBoolean gives false when "enable" is missing, so an absent key turns the switch off.
        enable = jsonObject.optBoolean("enable");
    }

    public String getType() {
        return type;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
