/*
 * Entry point for event reporting. stat and the shorter onUserAction fill in defaults and funnel
 * into the full onUserAction, which writes the event as one debug line through Logger.
 */
package com.qq.reader.common.monitor;

import android.content.Context;

import com.qq.reader.common.monitor.debug.Logger;

import java.util.Map;

/**
 * 运营数据上报：事件名加参数。没有上报通道时只记日志。
 */
public class RDM {

    private static final String TAG = "RDM";

    public static void stat(String eventName, Map<String, String> params, Context context) {
        // A plain stat counts as a success with zero elapse and size, neither real-time nor
        // immediate.
        onUserAction(eventName, true, 0L, 0L, params, false, false, context);
    }

    public static void onUserAction(String eventName, boolean success, long elapse, long size,
                                    Map<String, String> params, Context context) {
        onUserAction(eventName, success, elapse, size, params, false, false, context);
    }

    public static void onUserAction(String eventName, boolean success, long elapse, long size,
                                    Map<String, String> params, boolean realTime, boolean immediately,
                                    Context context) {
        // A null event name is dropped without any log line.
        if (eventName == null) {
            return;
        }
        // The map prints through its toString, giving params={mode=3}, or params=null for a null
        // map.
        Logger.d(TAG, eventName + " success=" + success + " elapse=" + elapse + " size=" + size
                + " params=" + params);
    }
}
