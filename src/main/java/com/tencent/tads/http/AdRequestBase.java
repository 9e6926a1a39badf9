package com.tencent.tads.http;

import com.tencent.tads.utility.TadUtil;

/**
 * One request of the ad modules and its timing: started, answered (the cost), done or failed.
 */
public class AdRequestBase {
    protected long startTime;
    /** What a report of this request names: its tag and cost. */
    protected String reportData;
    private String requestId;
    private long costTime;

    public AdRequestBase() {
        this(null);
    }

    public AdRequestBase(String tag) {
        this.requestId = TadUtil.getUUID();
        this.reportData = tag;
    }

    public void onStart() {
        startTime = System.currentTimeMillis();
    }

    public void onResponse() {
        costTime = System.currentTimeMillis() - startTime;
        reportData = reportData + ",cost=" + costTime;
    }

    public void onReceived(String body) {
        onResponse();
    }

    public void onSuccess(long time) {
    }

    public void onFailed() {
        if (costTime == 0) {
            costTime = System.currentTimeMillis() - startTime;
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public long getCostTime() {
        return costTime;
    }
}
