/*
 * Advances the interval counter only when reading moves forward, to a higher chapter or a higher
 * percent within the same chapter. Moving back or staying put returns an inactive state without
 * ticking.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;

/**
 * 每次切换页面比较上一次的章节位置，
 * 如果 当前位置 大于之前的位置，再步进周期判断
 */
public class ChapterStepLoadStrategy extends IntervalLoadStrategy {
    private long lastChapter = -1;
    private float lastPercent = -1;

    @Override
    public LoadState shouldLoad(long curChapterIndex, float percent) {
        // A lastPercent of -1 marks the first call, which always counts as forward progress.
        if (lastPercent == -1 || curChapterIndex > lastChapter || (curChapterIndex == lastChapter &&
                percent > lastPercent)) {
            lastPercent = percent;
            lastChapter = curChapterIndex;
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
            // Uses interval + 1 as the cycle, so with interval 3 the active ticks are counts 0, 4
            // and 8.
            active = tickCount % (interval + 1) == 0;

            tickCount++;
            if (tickCount > 10000) {
                tickCount = 0;
            }
        }
        return active;
    }


}
