/*
 * Sends one ad report per call on the PriorityExecutor's executor: the event is checked on the
 * calling thread, then a background task opens the connection, posts the body as UTF-8 JSON if
 * there is one, reads the response code and disconnects. Failures are only logged, never returned
 * to the caller.
 */
package com.tencent.adcore.report;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends the ad modules' reports in the background: a body is posted to its URL, else the URL is pinged. */
public class AdCoreReporter {
    private static final String TAG = "AdCoreReporter";
    private static final AdCoreReporter INSTANCE = new AdCoreReporter();

    public static AdCoreReporter getInstance() {
        return INSTANCE;
    }

    public void reportEventNow(final AdCoreReportEvent event) {
        // A null event or a non-HTTP URL is dropped with a warning before any task is queued.
        if (event == null || !AdCoreUtils.isHttpUrl(event.url)) {
            SLog.w(TAG, "reportEventNow: no http url");
            return;
        }
        PriorityExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(event.url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // With no body the connection keeps its default GET, so the report is a plain
                    // request to the URL.
                    if (event.body != null) {
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(event.body.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    // Reading the response code is what sends the request and waits for the
                    // answer; the answer's body is not read.
                    SLog.d(TAG, "reportEventNow: " + conn.getResponseCode() + " " + event.url);
                } catch (Exception e) {
                    SLog.e(TAG, "reportEventNow failed: " + event.url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
