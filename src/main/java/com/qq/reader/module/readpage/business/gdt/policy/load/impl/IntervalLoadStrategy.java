/*
 * Base for counter-driven strategies. While not active, each tickInterval call advances tickCount
 * and returns true once per interval ticks; while active, it returns true without counting.
 * isLoadable reads the same counter.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import android.util.Log;

import com.qq.reader.common.monitor.debug.Logger;

public abstract class IntervalLoadStrategy extends AbstractLoadStrategy{

    public static final String TAG = IntervalLoadStrategy.class.getSimpleName();
    protected boolean active;
    protected int tickCount = 0;
    protected int interval = 3;

    @Override
    public void setInterval(int frequency) {
        // Non-positive values are ignored, which keeps the modulo in tickInterval away from zero.
        if (frequency > 0) {
            this.interval = frequency;
        }
    }

    @Override
    public void setActive(boolean active) {
        // Leaving the active state restarts the cycle, so the next tick, at count 0, is active
        // again.
        if (this.active && !active) {
            tickCount = 0;
        }
        this.active = active;
    }

    public boolean tickInterval() {

        boolean active = true;

        if (!this.active) {
            Logger.e(TAG, "time = " + tickCount);
            active = tickCount % interval == 0;

            tickCount++;
            if (tickCount > 10000) {
                tickCount = 0;
            }
        }

        return active;
    }

    @Override
    public boolean isLoadable() {
        boolean active = false;

        Log.e(TAG, "isStartLoad: time = " + tickCount);

        if (interval >= 3) {
            // With interval 5 this is true at counts 0, 3, 8 and 13, ahead of the active counts 5
            // and 10 in tickInterval.
            active = tickCount == 0 || (tickCount + (interval - 3)) % interval == 0;
        } else {
            active = tickCount == 0 || tickCount % interval == 0;
        }

        return active;
    }
}
