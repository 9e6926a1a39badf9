package com.tencent.adcore.report;

/** A report of the ad modules: its URL, and the body to post there (none: the URL is pinged). */
public class AdCoreReportEvent {
    public final String url;
    public String body;

    public AdCoreReportEvent(String url) {
        this.url = url;
    }
}
