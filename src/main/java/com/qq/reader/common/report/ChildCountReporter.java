package com.qq.reader.common.report;

import com.qq.reader.common.monitor.debug.Logger;

/**
 * Writes to the debug log what a list or page was filled with (a child count or the data read).
 */
public class ChildCountReporter {

    private static final String TAG = "ChildCountReporter";

    public static void report(Object value) {
        Logger.d(TAG, String.valueOf(value));
    }
}
