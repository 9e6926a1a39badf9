/*
 * Carries the statistics values for one search result. parseFrom copies "cl", "did" and "dt" from
 * a JSON object into the fields, and setters can replace them. write then adds only the non-empty
 * "dt" and "did" values to a ParamMap. clientLabel is stored and exposed through its getter but is
 * never written.
 */
package com.qq.reader.module.bookstore.search.stat;

import android.text.TextUtils;

import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

import org.json.JSONObject;

/**
 * 搜索打点相关数据
 */
public class SearchStatParam implements StatisticsSource {
    /** 模块标签 */
    private String clientLabel;
    private String deviceId;
    private String dataType;
    public SearchStatParam() {

    }

    public SearchStatParam(JSONObject json) {
        parseFrom(json);
    }

    /**
     * A null object leaves all fields unchanged. Absent keys become "".
     */
    public void parseFrom(JSONObject json) {
        if(json != null) {
            clientLabel = json.optString("cl");
            deviceId = json.optString("did");
            dataType = json.optString("dt");
        }
    }

    public String getClientLabel() {
        return clientLabel;
    }

    public void setClientLabel(String clientLabel) {
        this.clientLabel = clientLabel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public void write(ParamMap map) {
        // Null or empty values are left out of the map, and "dt" is added before "did".
        if(!TextUtils.isEmpty(dataType)) {
            map.put("dt", dataType);
        }
        if(!TextUtils.isEmpty(deviceId)) {
            map.put("did", deviceId);
        }
    }
}
