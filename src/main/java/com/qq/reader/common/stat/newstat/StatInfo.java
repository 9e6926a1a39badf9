/*
 * Mutable holder for one statistics event. StatEvent.applyTo calls fill it in, and
 * StatReporter.buildParams reads it into a short-key parameter map. Sentinel defaults decide what
 * gets sent: position -1 leaves out "pos", and displayTime 0 is replaced by the current time.
 */
package com.qq.reader.common.stat.newstat;

import java.util.HashMap;
import java.util.Map;

public class StatInfo {

    private String pageName;

    private String pageDid;

    private String className;

    private String dataType;
    private String deviceId;
    private String uiName;

    /**
     * Copied into "pre" by buildParams, but the send step overwrites "pre" with a stored
     * preference value.
     */
    private String prePage;

    /**
     * Only values >= 0 are reported, so -1 means unset.
     */
    private int position = -1;

    /**
     * 0 means unset, and buildParams then uses the time of the build. Clicked events overwrite it
     * with the send time anyway.
     */
    private long displayTime;

    /**
     * Stays null until the first addParams call, and buildParams adds "param" only when it is
     * non-null.
     */
    private Map<String, String> params;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageDid() {
        return pageDid;
    }

    public void setPageDid(String pageDid) {
        this.pageDid = pageDid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Returns the internal map itself, or null when nothing was added.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A null map is ignored. Entries are copied in with putAll, so a later call overwrites earlier
     * values for the same key.
     */
    public void addParams(Map<String, String> params) {
        if (params != null) {
            if (this.params == null) {
                this.params = new HashMap<String, String>();
            }
            this.params.putAll(params);
        }
    }

    /** an item's own stat text, sent among the params as "statExtra" */
    public void setStatExtra(String statExtra) {
        addParams(java.util.Collections.singletonMap("statExtra", statExtra));
    }

    public String getPrePage() {
        return prePage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }
}
