package com.tencent.tads.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tads.utility.TadUtil;

/**
 * Today's views of each splash order (prefs "tad_order_cache", "date:count" by oid), which an offline
 * start checks against the order's view limit.
 */
public class OrderCache {
    private static final OrderCache INSTANCE = new OrderCache();

    public static OrderCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return TadUtil.CONTEXT == null ? null : TadUtil.CONTEXT.getSharedPreferences("tad_order_cache", Context.MODE_PRIVATE);
    }

    private int todayCount(SharedPreferences sp, String oid) {
        String value = sp.getString(oid, "");
        String today = TadUtil.getTodayDate() + ":";
        return value.startsWith(today) ? Integer.parseInt(value.substring(today.length())) : 0;
    }

    /** An order of a preload starts its day with no views. */
    public synchronized void addOid(String oid) {
        SharedPreferences sp = prefs();
        if (sp != null && oid != null) {
            sp.edit().putString(oid, TadUtil.getTodayDate() + ":" + todayCount(sp, oid)).apply();
        }
    }

    public synchronized void addPv(String oid) {
        SharedPreferences sp = prefs();
        if (sp != null && oid != null) {
            sp.edit().putString(oid, TadUtil.getTodayDate() + ":" + (todayCount(sp, oid) + 1)).apply();
        }
    }

    public synchronized boolean hasReachLimit(String oid, int limit) {
        SharedPreferences sp = prefs();
        return sp != null && oid != null && todayCount(sp, oid) >= limit;
    }
}
