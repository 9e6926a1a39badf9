/*
 * Starts a config fetch each time the network is reported available, until one answer carries code
 * 0. That answer's rankConfig goes to RankBucketHelper, and later calls do nothing for the rest of
 * the process.
 */
package com.qq.reader.kernel.network;

import com.qq.reader.common.rank.RankBucketHelper;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ReaderConfigTask;

import org.json.JSONObject;

/**
 * Fetches the server's config (ReaderConfigTask) once the network is there, until one fetch has
 * succeeded in this run; its rank config goes to RankBucketHelper.
 */
public class NetworkStateNotifier {

    /**
     * Marked volatile because the task callback sets it, while callers of notifyNetworkChanged
     * read it and need not be on the same thread.
     */
    private static volatile boolean sConfigFetched = false;

    public static void notifyNetworkChanged(boolean available) {
        if (!available || sConfigFetched) {
            return;
        }
        // Each call made while the flag is still false queues its own task, so calls before the
        // first successful answer can each start a fetch.
        TaskScheduler.getInstance().addTask(new ReaderConfigTask("0", new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.optInt("code", -1) == 0) {
                        sConfigFetched = true;
                        RankBucketHelper.setRankConfig(json.optString("rankConfig"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed connection leaves the flag false, so the next available-network notice
            // tries again.
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }
        }));
    }
}
