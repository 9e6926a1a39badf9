/*
 * Holds the data for one click or exposure event. `ViewPathCollector` fills the params and
 * timestamp, `StatManager` adds the path digests and position, and `StatReporterImpl` turns the
 * event into a stat map.
 */
package com.qq.reader.statistics;

import com.qq.reader.statistics.param.ParamMap;

public class StatEvent {
    // 每次点击的时间戳
    private long distance;

    // 完整的点击元素的 View Path，用于调试
    private String viewPath;
    // 提取出的命名标识符
    private String uiName;

    // 点击的View所在的页面完整path
    private String pagePath;
    // 该页面对应的PDID
    private String pageName;

    // 在ListView、GridView中排序
    private int position = -1;

    // 点击埋点中描述的参数
    private ParamMap params = new ParamMap();

    /**
     * Despite the name, `ViewPathCollector` stores `System.currentTimeMillis()` here when the
     * event is collected.
     */
    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getViewPath() {
        return viewPath;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    /**
     * There is no setter; `ParamWriter`s write straight into this map.
     */
    public ParamMap getParams() {
        return params;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * The value stays -1 unless it is set, and the reporter leaves out "pos" for negative values.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
