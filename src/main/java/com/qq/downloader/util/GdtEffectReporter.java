/*
 * Stores the latest action on the download info, then sends a GET to the ad's effect URL with
 * action_id appended, off the caller's thread. A single-thread executor sends the reports one at a
 * time, in the order they were queued. The response code is only logged, and a failed report is
 * logged but not retried.
 */
package com.qq.downloader.util;

import android.text.TextUtils;

import com.qq.downloader.GdtDownloadAppInfo;
import com.qq.downloader.GdtLog;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tells the ad's effect URL what became of the app it promotes (GdtAppDownloadConstants.ReportAction):
 * a GET of the URL with action_id added.
 */
public class GdtEffectReporter {
    /**
     * There is one worker thread for the whole process, so reports wait behind each other instead
     * of running in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** The effect reports sent for one download. */
    public static class GdtEffectReportInfo implements Serializable {
        public String lastAction;
    }

    public static void reportEffectAction(GdtDownloadAppInfo info, final String actionId) {
        // Nothing is sent when there is no info, no effect URL, or a URL that does not start with
        // "http"; an https URL passes this check.
        if (info == null || TextUtils.isEmpty(info.effectUrl) || !info.effectUrl.startsWith("http")) {
            return;
        }
        if (info.effectReportInfo == null) {
            info.effectReportInfo = new GdtEffectReportInfo();
        }
        // lastAction is set before the request goes out, so it records the requested action even
        // if sending fails.
        info.effectReportInfo.lastAction = actionId;
        // The separator is & when the URL already has a query and ? otherwise; for example
        // "...?a=1" with action 5 becomes "...?a=1&action_id=5".
        final String url = info.effectUrl + (info.effectUrl.contains("?") ? "&" : "?") + "action_id=" + actionId;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // getResponseCode is what actually performs the request; the response body is
                    // never read.
                    GdtLog.d("GdtEffectReporter", "report " + actionId + ": " + conn.getResponseCode());
                } catch (Exception e) {
                    GdtLog.d("GdtEffectReporter", "report " + actionId + " failed: " + e);
                } finally {
                    if (conn != null) {
                        // The connection is disconnected on every path, including a failure after
                        // it was opened.
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
