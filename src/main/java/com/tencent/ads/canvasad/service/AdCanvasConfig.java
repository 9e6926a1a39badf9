package com.tencent.ads.canvasad.service;

import com.qq.reader.appconfig.AppConfig3;

/** Where the canvas ad sends its reports: the app's server setting (AppConfig3.SERVER_ROOT). */
public class AdCanvasConfig {
    private static final AdCanvasConfig INSTANCE = new AdCanvasConfig();

    public static AdCanvasConfig getInstance() {
        return INSTANCE;
    }

    /** The monitor report of a closed canvas (AdCanvasMonitor) is posted here. */
    public String getInstantMonitorUrl() {
        return AppConfig3.SERVER_ROOT + "ads/canvas/monitor";
    }
}
