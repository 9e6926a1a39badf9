/*
 * Collects splash ad events as JSON objects in one shared array and sends them all together in a
 * single post. Every fill and ping method goes through addOrder or add, which takes the lock and
 * appends an event carrying its code, the current time and its key/value pairs. reportNow swaps
 * the array for an empty one under that same lock and posts the old batch on a background
 * executor.
 */
package com.tencent.tads.report;

import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadLocItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.data.TadPojo;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.store.OrderCache;
import com.tencent.tads.utility.AdHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the splash ad's reports (each a code with its fields: requests, fodder checks and downloads,
 * exposures and clicks) and posts them to the ad server's report service in one go (reportNow).
 */
public class SplashReporter {
    private static final SplashReporter INSTANCE = new SplashReporter();

    private JSONArray events = new JSONArray();

    public static SplashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Pairs are read two at a time as key then value, so an odd last element is ignored. A null
     * value is stored as "". If a key is not a String, the cast throws, the error is logged and
     * the event is not appended.
     */
    private synchronized void add(int code, Object... pairs) {
        try {
            JSONObject event = new JSONObject().put("code", code).put("time", System.currentTimeMillis());
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                event.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
            events.put(event);
        } catch (Exception e) {
            SLog.e("SplashReporter", "add error.", e);
        }
    }

    private void addOrder(int code, TadPojo item, Object... pairs) {
        // Six slots go in front of the caller's pairs for oid, uoid and channel. With a null item
        // these become null, which add turns into "".
        Object[] all = new Object[pairs.length + 6];
        all[0] = "oid";
        all[1] = item == null ? null : item.oid;
        all[2] = "uoid";
        all[3] = item == null ? null : item.uoid;
        all[4] = "channel";
        all[5] = item == null ? null : item.channel;
        System.arraycopy(pairs, 0, all, 6, pairs.length);
        add(code, all);
    }

    /**
     * Appends an event holding only selectId, then writes the extra keys into the last event in
     * the array.
     */
    public void fill(int code, String[] keys, String[] values, String selectId) {
        add(code, "selectId", selectId);
        synchronized (this) {
            try {
                JSONObject event = events.getJSONObject(events.length() - 1);
                // Keys are matched to values by index, up to the shorter of the two arrays. If
                // either array is null, no extra keys are added.
                for (int i = 0; keys != null && values != null && i < keys.length && i < values.length; i++) {
                    event.put(keys[i], values[i]);
                }
            } catch (Exception e) {
                SLog.e("SplashReporter", "fill error.", e);
            }
        }
    }

    public void fillCustom(int code, String message) {
        add(code, "msg", message);
    }

    public void fillCustom(int code, String message, String selectId) {
        add(code, "msg", message, "selectId", selectId);
    }

    public void fillNetwork(int code, String requestId, long cost, String reportData) {
        add(code, "requestId", requestId, "cost", cost, "data", reportData);
    }

    public void fillNetwork(int code, String requestId, long cost, String reportData, String slotTag) {
        add(code, "requestId", requestId, "cost", cost, "data", reportData, "selectId", slotTag);
    }

    public void fillNetwork(int code, String requestId, long cost, String reportData, int playRound, String slotTag) {
        add(code, "requestId", requestId, "cost", cost, "data", reportData, "playround", playRound, "selectId", slotTag);
    }

    public void fillPreloadIndexSuccess(String requestId, long cost, String reportData, Map<String, TadLocItem> index) {
        // "channels" counts the entries in the index, and is 0 when the index is null.
        add(1050, "requestId", requestId, "cost", cost, "data", reportData, "channels", index == null ? 0 : index.size());
    }

    public void fillResourceCheck(int code, TadOrder order) {
        addOrder(code, order);
    }

    public void fillResourceCheck(int code, TadOrder order, String selectId) {
        addOrder(code, order, "selectId", selectId);
    }

    public void fillCreativeDownloadSuccess(TadOrder order, int type, long cost, String requestId) {
        addOrder(1054, order, "type", type, "cost", cost, "requestId", requestId);
    }

    public void fillDownloadResourceError(int code, TadOrder order, String type) {
        addOrder(code, order, "type", type);
    }

    /** An exposure of the item; view (true) or the page view that counts it (false). */
    public void pingExp(TadPojo item, boolean view) {
        if (item == null) {
            return;
        }
        // A view is logged with code 2001 and a page view with 2002. Only a page view also adds a
        // pv for the oid in OrderCache.
        addOrder(view ? 2001 : 2002, item, "loc", item.loc, "server_data", item.serverData);
        item.isExposured = true;
        if (!view) {
            OrderCache.getInstance().addPv(item.oid);
        }
    }

    public void fillPing(TadPojo item) {
        addOrder(1300, item, "requestId", item == null ? null : item.requestId);
    }

    public void fillCustomPing(TadPojo item) {
        addOrder(1301, item, "requestId", item == null ? null : item.requestId);
    }

    public void pingMind(TadOrder order, String end) {
        addOrder(2003, order, "end", end);
    }

    public void reportException(Throwable e, String from) {
        add(1, "msg", from + ": " + e);
    }

    /** Posts the kept reports in the background; they are dropped once posted. */
    public void reportNow() {
        final JSONArray sent;
        // The swap happens under the lock, so an event added while the post is running goes into
        // the new array and waits for the next reportNow. An empty array posts nothing.
        synchronized (this) {
            if (events.length() == 0) {
                return;
            }
            // The batch that was swapped out is not put back into events after the post, whatever
            // the post's result.
            sent = events;
            events = new JSONArray();
        }
        PriorityExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdHttpUtils.requestJson(TadConfig.getInstance().getReportUrl(), sent.toString(), 5000, 0);
            }
        });
    }
}
