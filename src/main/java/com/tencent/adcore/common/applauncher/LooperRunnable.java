/*
 * Body of the AdDaemon thread: prepares a Looper, puts it in the slot so DaemonLooper.start can
 * return, then re-enters loop after any exception until DaemonLooper.quit is set.
 */
package com.tencent.adcore.common.applauncher;

import android.os.Looper;

final class LooperRunnable implements Runnable {
    final BlockingSlot<Looper> queue;

    LooperRunnable(BlockingSlot<Looper> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        Looper.prepare();
        Looper looper = Looper.myLooper();
        queue.put(looper);

        while (!DaemonLooper.quit) {
            try {
                Looper.loop();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
