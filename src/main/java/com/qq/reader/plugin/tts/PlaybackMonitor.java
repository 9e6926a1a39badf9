package com.qq.reader.plugin.tts;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

/**
 * Records one read-aloud session, from its player's start to its release, and reports its
 * length ("event_tts_session").
 */
public class PlaybackMonitor {
    private long start;

    public void register() {
        start = System.currentTimeMillis();
    }

    public void unregister() {
        if (start > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("duration", String.valueOf(System.currentTimeMillis() - start));
            RDM.stat("event_tts_session", params, ReaderApplication.getApplicationImp());
            start = 0;
        }
    }
}
