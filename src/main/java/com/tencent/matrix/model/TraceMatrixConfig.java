/*
 * Trace monitoring switch that adds separate slow-method and fps flags to the inherited enable
 * flag, with all three read from the same JSON object.
 */
package com.tencent.matrix.model;

import org.json.JSONObject;

/**
 * Trace监控开关
 */

public class TraceMatrixConfig extends MatrixConfig {
    /* 耗时函数监控开关*/
    private boolean evilmethod;
    /* fps监控开关*/
    private boolean fps;

    public TraceMatrixConfig() {
        super(TAG_TRACE);
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // The parent reads "enable" first; a null object then returns here and leaves all three
        // flags unchanged.
        super.parseData(jsonObject);
        if (jsonObject == null) {
            return;
        }
        // Missing keys give false, so each sub-monitor is off unless its key is present and true.
        evilmethod = jsonObject.optBoolean("evilmethod");
        fps = jsonObject.optBoolean("fps");
    }

    public void setEvilmethod(boolean evilmethod) {
        this.evilmethod = evilmethod;
    }

    public void setFps(boolean fps) {
        this.fps = fps;
    }

    public boolean isEvilmethodEnable() {
        return evilmethod;
    }

    public boolean isFpsEnable() {
        return fps;
    }
}
