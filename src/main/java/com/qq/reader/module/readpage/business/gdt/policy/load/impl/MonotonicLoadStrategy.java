/*
 * Ticks the interval only when the index strictly increases, ignoring percent, and reports itself
 * loadable on every call.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;

/**
 * 记录上次的index，检测到比上次大则推进
 */
public class MonotonicLoadStrategy extends IntervalLoadStrategy {

    private long lastPosition = -1;

    @Override
    public void setInterval(int frequency) {
        // Unlike the base class, this accepts 0. With the interval + 1 cycle below, count % 1 is
        // always 0, so every forward tick is active.
        if (frequency >= 0) {
            this.interval = frequency;
        }
    }

    @Override
    public LoadState shouldLoad(long curIndex, float lastPercent) {
        // An equal or lower index gives an inactive state without advancing the counter.
        if (lastPosition < curIndex) {
            lastPosition = curIndex;
            state.updateActive(tickInterval());
        } else {
            state.updateActive(false);
        }
        return state;
    }

    @Override
    public boolean tickInterval() {
        boolean active = true;
        if (!this.active) {
            Logger.e(TAG, "time = " + tickCount);
            active = tickCount % (interval + 1) == 0;

            tickCount++;
            if (tickCount > 10000) {
                tickCount = 0;
            }
        }
        return active;
    }

    @Override
    public boolean isLoadable() {
        return true;
    }
}
