/*
 * Receives plugin lifecycle events and detected issues. Lifecycle events are only written to the
 * app logger. Each issue is converted into a ReaderMatrixIssue inside a task queued on
 * TaskScheduler, logged as JSON, and handed to MatrixIssueReporter.
 */
package com.tencent.matrix;

import android.content.Context;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.monitor.MatrixIssueReporter;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.TaskScheduler;
import com.tencent.matrix.model.ReaderMatrixIssue;
import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.utils.MatrixUtil;

import java.lang.ref.SoftReference;

/**
 * notify issues
 */

public class ReaderMatrixPluginListener implements PluginListener {

    private static final String TAG = "MatrixPluginListener";


    public ReaderMatrixPluginListener(Context context) {
        // The context is held only through a soft reference, so the garbage collector may clear it
        // under memory pressure.
        contextSoftReference = new SoftReference<>(context);
    }

    public SoftReference<Context> contextSoftReference;

    @Override
    public void onInit(Plugin plugin) {
        Logger.i(TAG, (plugin.getTag() + " plugin is inited"));
    }

    @Override
    public void onStart(Plugin plugin) {
        Logger.i(TAG, (plugin.getTag() + " plugin is started"));
    }

    @Override
    public void onStop(Plugin plugin) {
        Logger.i(TAG, (plugin.getTag() + " plugin is stopped"));
    }

    @Override
    public void onDestroy(Plugin plugin) {
        Logger.i(TAG, (plugin.getTag() + " plugin is destroyed"));
    }

    @Override
    public void onReportIssue(Issue issue) {
        convertIssue(issue);
    }

    private void convertIssue(final Issue issue) {
        // The conversion, logging and reporting run in a task handed to TaskScheduler rather than
        // directly inside onReportIssue.
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();

                ReaderMatrixIssue readerMatrixIssue = null;
                // If the constructor throws, readerMatrixIssue stays null. If only toJsonString
                // throws, the built object is kept. Either way the issue is logged through
                // MatrixUtil.formatIssueString instead.
                try {
                    readerMatrixIssue = new ReaderMatrixIssue(issue);
                    Logger.e(TAG, "\n" + readerMatrixIssue.toJsonString());
                } catch (Exception e) {
                    e.printStackTrace();
                    String content = MatrixUtil.formatIssueString(issue, null);
                    Logger.e(TAG, "\n" + content);
                }

                // Runs even after a failure, so report may receive null when the constructor
                // threw.
                onConvertFinished(readerMatrixIssue);
            }
        };

        TaskScheduler.getInstance().addTask(task);
    }

    private void onConvertFinished(ReaderMatrixIssue issue) {
        MatrixIssueReporter.getInstance().report(issue);
    }
}
