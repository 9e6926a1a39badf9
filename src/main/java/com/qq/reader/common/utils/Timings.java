/*
 * Logs the microseconds since the previous mark under the tag Timings, using one static timestamp;
 * the first call only records the start.
 */
package com.qq.reader.common.utils;

import com.qq.reader.common.monitor.debug.Logger;

/**
 * 排版耗时：每次 mark 记下距上一次的时间
 */
public class Timings {

    private static long last;

    public static void mark() {
        long now = System.nanoTime();
        if (last != 0) {
            Logger.d("Timings", "+" + (now - last) / 1000 + "us");
        }
        last = now;
    }
}
