/*
 * Statistics source that writes an optional data type and pd id into a parameter map.
 */
package com.qq.reader.view;

import android.text.TextUtils;

import com.qq.reader.statistics.param.ParamMap;

/**
 * 内置统计参数
 *
 */
public class StatisticsParams implements StatisticsSource {

    private String dataType;

    private String pdId;

    public StatisticsParams(String dataType, String pdId) {
        super();
        this.dataType = dataType;
        this.pdId = pdId;
    }

    public StatisticsParams() {
        super();
    }

    /**
     * Each key is written only when its value is neither null nor empty, so an instance made with
     * the no-argument constructor writes nothing.
     */
    @Override
    public void write(ParamMap paramMap) {

        if (!TextUtils.isEmpty(dataType)) {
            paramMap.put("dt", dataType);// 数据类型
        }
        if (!TextUtils.isEmpty(pdId)) {
            paramMap.put("pdid", pdId);
        }

    }

}
