/*
 * Reports Matrix issues through one shared instance. report wraps an issue's JSON text in a
 * ReaderIssueReportTask and hands it to the TaskScheduler, so report itself does not wait for the
 * send. The callback only logs the server's reply or the error.
 */
package com.qq.reader.monitor;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.tencent.matrix.ReaderIssueReportTask;
import com.tencent.matrix.model.ReaderMatrixIssue;

/**
 * Sends each Matrix issue, as its JSON text, to the issue report address (ReaderIssueReportTask).
 */
public class MatrixIssueReporter {
    private static final String TAG = "MatrixIssueReporter";
    private static final MatrixIssueReporter INSTANCE = new MatrixIssueReporter();

    public static MatrixIssueReporter getInstance() {
        return INSTANCE;
    }

    public void report(ReaderMatrixIssue issue) {
        // A null issue is dropped quietly, with no task and no log line.
        if (issue == null) {
            return;
        }
        // Both callbacks only log. A failed report is not retried or queued again.
        ReaderIssueReportTask task = new ReaderIssueReportTask(issue.toJsonString(), new ReaderProtocolCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                Logger.i(TAG, "issue reported: " + str);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.w(TAG, "issue report failed: " + e);
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }
}
