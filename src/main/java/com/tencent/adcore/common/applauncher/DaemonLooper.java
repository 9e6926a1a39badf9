/*
 * Lazily starts one background thread named AdDaemon that runs a Looper, and hands that Looper
 * out. start blocks until the thread publishes its Looper; getLooper falls back to the main Looper
 * when none was obtained.
 */
package com.tencent.adcore.common.applauncher;

import android.os.Looper;

public class DaemonLooper {
    private static Thread thread = null;
    private static Looper looper = null;
    static volatile boolean quit = false;

    public static synchronized void start() {
        if (thread == null) {
            BlockingSlot<Looper> slot = new BlockingSlot<Looper>();
            thread = new Thread(new LooperRunnable(slot), "AdDaemon");
            quit = false;
            thread.start();
            try {
                looper = slot.take();
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    public static Looper getLooper() {
        if (looper == null) {
            start();
        }

        return looper == null ? Looper.getMainLooper() : looper;
    }
}
