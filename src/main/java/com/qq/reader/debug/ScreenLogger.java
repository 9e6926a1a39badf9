/*
 * Keeps an on-screen log: each message is added newest-first to a list capped at 100 entries, the
 * list is turned into one text buffer, and the buffer is shown in a TextView laid over an
 * Activity. The list and the buffer are guarded by the instance's lock, and the main-thread task
 * that sets the view's text takes that same lock. Messages logged before attach are kept and show
 * up once attach runs its refresh.
 */
package com.qq.reader.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ScreenLogger {

    public static boolean enabled = false;
    public static boolean verbose = false;

    private static ScreenLogger instance;
    private List<String> lines;
    private TextView logView;
    /**
     * Bound to the main looper, so the view is updated on the UI thread whichever thread called
     * log.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int logViewId = R.id.txt_log_screen_out;
    private StringBuilder text;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (logView != null)
                synchronized (ScreenLogger.this) {
                    logView.setText(text.toString());
                }
        }
    };

    /**
     * Creates the single instance lazily, and checks again inside the class lock so two racing
     * callers make only one.
     */
    public static ScreenLogger getInstance() {
        if (instance == null)
            synchronized (ScreenLogger.class) {
                if (instance == null) {
                    instance = new ScreenLogger();
                }
            }
        return instance;
    }

    private ScreenLogger() {
        lines = new ArrayList<String>();
        text = new StringBuilder();
    }

    public static boolean isEnabled() {
        return false;
    }

    public void attach(Activity activity) {
        if (activity != null) {
            // Reuses a view that already has the log id, so a repeated attach does not add a
            // second overlay.
            View view = activity.findViewById(logViewId);
            if (view instanceof TextView)
                logView = (TextView) view;
            else {
                logView = new TextView(activity);
                logView.setTextSize(8);
                logView.setTextColor(Color.GREEN);
                // Giving the new view the log id lets a later attach find it.
                logView.setId(logViewId);
                logView.setBackgroundColor(0x88000000);
                activity.getWindow().addContentView(
                        logView,
                        new ViewGroup.MarginLayoutParams(AppConfig.failCount / 2,
                                AppConfig.pendingTaskCount / 2));
            }
            // Shows any lines buffered before the view existed.
            refresh();
        }
    }

    public synchronized void log(String text) {
        if (lines != null) {
            if (lines.size() > 0)
                lines.add(0, text);
            else
                lines.add(text);
            // One line is added per call, so dropping the last (oldest) entry keeps the list at
            // 100 at most.
            if (lines.size() > 100) {
                lines.remove(lines.size() - 1);
            }
        }
        refresh();
    }

    private synchronized void refresh() {
        // The whole buffer is rebuilt on each call: each line is cut to 100 characters (a
        // 150-character line shows its first 100) and followed by a blank line.
        text.delete(0, text.length());
        for (String line : lines)
            text.append(line.substring(0, Math.min(100, line.length())))
                    .append('\n').append('\n');

        handler.post(refreshTask);
    }
}
