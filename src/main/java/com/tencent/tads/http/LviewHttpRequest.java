/*
 * Queued on the priority executor at priority 10; when run, it posts the JSON on the executor's
 * thread, waits for the answer and reports the outcome to the handler, which times the request.
 */
package com.tencent.tads.http;

import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.AdHttpUtils;

import org.json.JSONObject;

/**
 * Posts an lview request's JSON to the ad server and hands the answer to its handler.
 */
public class LviewHttpRequest extends PriorityExecutor.PriorityTask {
    private final String requestId;
    private String url;
    private JSONObject json;
    private AdRequestBase handler;
    private int adType;

    public LviewHttpRequest(String requestId) {
        this.requestId = requestId;
        this.priority = 10;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setHandler(AdRequestBase handler) {
        this.handler = handler;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * setUrl, setJson and setHandler must all be called before the task is queued, since run reads
     * them without checks.
     */
    @Override
    public void run() {
        handler.onStart();
        String body = AdHttpUtils.requestJson(url, json.toString(), 5000, 1);
        SLog.d("LviewHttpRequest", "request " + requestId + ", adType " + adType + ": " + (body != null));
        // A null body counts as failure; any non-null body goes to onReceived, which records the
        // cost.
        if (body == null) {
            handler.onFailed();
        } else {
            handler.onReceived(body);
        }
    }
}
