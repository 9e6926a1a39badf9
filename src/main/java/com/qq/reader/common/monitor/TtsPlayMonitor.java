/*
 * Times two kinds of playback separately. Each start stamps the current time, and each stop
 * reports the elapsed milliseconds through RDM and resets the stamp to 0.
 */
package com.qq.reader.common.monitor;

import com.qq.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 听书播放统计：在线合成与缓存播放分别计时，停止时上报时长
 */
public class TtsPlayMonitor {

    private static long playStart;

    private static long cachedPlayStart;

    public static void onPlayStart() {
        playStart = System.currentTimeMillis();
    }

    public static void onPlayStop() {
        playStart = report("event_tts_play", playStart);
    }

    public static void onCachedPlayStart() {
        cachedPlayStart = System.currentTimeMillis();
    }

    public static void onCachedPlayStop() {
        cachedPlayStart = report("event_tts_cached_play", cachedPlayStart);
    }

    private static long report(String event, long start) {
        // A zero stamp means nothing started since the last stop, so a repeated stop reports
        // nothing. A start stamped at 1000 and stopped at 4500 reports duration 3500.
        if (start > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("duration", String.valueOf(System.currentTimeMillis() - start));
            RDM.stat(event, params, ReaderApplication.getApplicationImp());
        }
        return 0;
    }
}
