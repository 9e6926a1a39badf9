package com.qq.reader.liveshow.common;

import android.content.Context;

import com.qq.reader.common.monitor.RDM;

import java.util.Map;

/** The live show's statistics events, counted with the app's own (RDM). */
public class EventReporter {
    public static void report(String event, Map<String, String> params, Context context) {
        RDM.stat(event, params, context);
    }
}
