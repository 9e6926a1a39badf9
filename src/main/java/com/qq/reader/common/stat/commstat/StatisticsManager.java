/*
 * A singleton that collects stat parameters, a pending event id and the current page key, all
 * guarded by its own monitor. put, addParam, setPageType and setArgs fill the pending map.
 * commit(boolean) takes a copy of that map, clears it, and reports it through report, which adds
 * the page key and passes everything to RDM.onUserAction. A non-zero event id is also sent to the
 * server's stat/commit as a queued task. The remaining one-line methods forward to report or
 * commit.
 */
package com.qq.reader.common.stat.commstat;

import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件的出口：事件名加参数，带上当前页面，交给运营上报。
 * 也可以先 put/addParam 攒参数、setEventId 指定事件，再 report/commit 一次发出。
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    /**
     * A repeated key overwrites the earlier value.
     */
    private final Map<String, String> pending = new HashMap<String, String>();

    /**
     * 0 means no event id is set; it is reset after each commit.
     */
    private int pendingEventId;

    private String pageKey;

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public synchronized StatisticsManager put(String key, String value) {
        pending.put(key, value);
        return this;
    }

    public synchronized StatisticsManager addParam(String key, Object value) {
        return put(key, String.valueOf(value));
    }

    public synchronized StatisticsManager setPageType(int pageType) {
        return put("pagetype", String.valueOf(pageType));
    }

    /**
     * 把页面参数里的各项一起带上
     */
    public synchronized StatisticsManager setArgs(Bundle args) {
        if (args != null) {
            for (String key : args.keySet()) {
                // String.valueOf turns a null value into the text "null".
                put(key, String.valueOf(args.get(key)));
            }
        }
        return this;
    }

    public synchronized StatisticsManager setEventId(int eventId) {
        pendingEventId = eventId;
        return this;
    }

    /**
     * 发出攒下的参数，随后清空
     */
    public void report() {
        commit(false);
    }

    public void commit() {
        report();
    }

    /**
     * 编号事件另发给服务器（stat/commit，如 104 阅读时长 dt），记在登录的读者名下
     *
     * @param realTime 立即上报
     */
    public synchronized void commit(boolean realTime) {
        // The map is copied before it is cleared, so this report keeps its parameters and the next
        // event starts empty.
        Map<String, String> params = new HashMap<String, String>(pending);
        pending.clear();
        int eventId = pendingEventId;
        pendingEventId = 0;
        // Always reported under "event_" plus the id, so id 0 gives "event_0".
        report("event_" + eventId, params, 0, realTime);
        if (eventId == 0) {
            return;
        }
        // For example, event 104 with dt=30 builds SERVER_ROOT + "stat/commit?event=104&dt=30";
        // values are URI-encoded, keys are appended as they are.
        StringBuilder url = new StringBuilder(AppConfig3.SERVER_ROOT + "stat/commit?event=" + eventId);
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append('&').append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask();
        task.setUrl(url.toString());
        // Only queued on TaskScheduler; commit returns without waiting for the request.
        TaskScheduler.getInstance().addTask(task);
    }

    public synchronized void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public synchronized void clearPageKey() {
        pageKey = null;
    }

    public void report(String event, Map<String, String> params) {
        report(event, params, 0, false);
    }

    /**
     * @param statId   同时计入的通用统计项，0 为不计
     * @param realTime 立即上报
     */
    public void report(String event, Map<String, String> params, int statId, boolean realTime) {
        // Copying the map leaves the caller's map without the added "page" entry.
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        // Only the read of pageKey is locked; the RDM call runs outside the lock.
        synchronized (this) {
            if (pageKey != null) {
                // Replaces any "page" entry the caller passed.
                all.put("page", pageKey);
            }
        }
        if (statId != 0) {
            // The common count is always recorded with type 0.
            CommStat.record(statId, 0);
        }
        RDM.onUserAction(event, true, 0L, 0L, all, realTime, false, ReaderApplication.getApplicationImp());
    }

    public void reportEvent(String event, Map<String, String> params) {
        report(event, params);
    }

    public void reportEvent(String event, Map<String, String> params, int statId, boolean realTime) {
        report(event, params, statId, realTime);
    }

    public void commit(String event, Map<String, String> params) {
        report(event, params);
    }

    public void commitEvent(String event, Map<String, String> params) {
        report(event, params);
    }

    public void onEvent(String event, Map<String, String> params) {
        report(event, params);
    }

    public void statEvent(String event, Map<String, String> params) {
        report(event, params);
    }
}
