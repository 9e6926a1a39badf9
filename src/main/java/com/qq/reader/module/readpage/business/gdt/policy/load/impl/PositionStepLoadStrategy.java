/*
 * A forward-only strategy whose counter ignores the active flag: setActive does nothing, and
 * tickInterval ticks on every forward move.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;

/**
 * 章节按位置步进的周期性推进
 */
public class PositionStepLoadStrategy extends IntervalLoadStrategy {
    private float lastPercent = -1;
    private long lastPosition = -1;

    @Override
    public void setActive(boolean active) {
        //不重置计数
    }

    @Override
    public LoadState shouldLoad(long curPosition, float percent) {
        //进度为0时重置
        if (percent == 0) {
            // A percent of 0 forgets the last percent. Reopening a position at its start, for
            // example going back from position 5 to 2, therefore still counts as forward.
            lastPercent = -1;
        }
        if (lastPercent == -1 || curPosition > lastPosition || (curPosition == lastPosition && percent > lastPercent)) {
            lastPosition = curPosition;
            lastPercent = percent;
            state.updateActive(tickInterval());
        } else {
            Logger.d(TAG, "NOT curPos > mLastPos....noCheckStep");
            state.updateActive(false);
        }

        return state;
    }


    @Override
    public boolean tickInterval() {
        boolean active;
        Logger.e(TAG, "time = " + tickCount);
        // There is no active shortcut here, so with interval 3 the active ticks are counts 0, 3
        // and 6.
        active = tickCount % interval == 0;

        tickCount++;
        if (tickCount > 10000) {
            tickCount = 0;
        }
        return active;
    }

}
