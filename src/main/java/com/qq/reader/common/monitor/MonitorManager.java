/*
 * Turns four kinds of web-process events into RDM.stat calls. Each packs its arguments as strings
 * into a fresh parameter map, under a fixed event name or, in logEvent, under the caller's key.
 * Only logEventWithContext and logCode pass a context.
 */
package com.qq.reader.common.monitor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页进程送来的监控事件，转成运营上报
 */
public class MonitorManager {

    private static final MonitorManager INSTANCE = new MonitorManager();

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public void logEvent(String key, int code, String value) {
        Map<String, String> params = new HashMap<String, String>();
        // Numbers are reported as text, so code 404 goes out as "404".
        params.put("code", String.valueOf(code));
        params.put("value", value);
        RDM.stat(key, params, null);
    }

    public void logEventWithContext(int key, String value, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", String.valueOf(key));
        params.put("value", value);
        RDM.stat("event_web_item", params, context);
    }

    public void logSimpleEvent(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        RDM.stat("event_web_url", params, null);
    }

    public void logCode(int mode, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", String.valueOf(mode));
        RDM.stat("event_web_mode", params, context);
    }
}
