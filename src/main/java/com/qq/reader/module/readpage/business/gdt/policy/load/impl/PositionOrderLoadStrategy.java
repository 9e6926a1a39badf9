/*
 * Works like the chapter variant but uses the base interval cycle. A higher position, or a higher
 * percent at the same position, ticks the counter; anything else yields an inactive state.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;

/**
 * 每次切换页面比较上一次的Position，
 * 如果 当前 Position 大于之前的Position，再步进周期判断
 */
public class PositionOrderLoadStrategy extends IntervalLoadStrategy {
    private long lastPosition = -1;
    private float lastPercent = -1;

    /**
     * 进度是按照顺序前进的，不会往前走
     */
    @Override
    public LoadState shouldLoad(long curPosition, float percent) {
        if (lastPercent == -1 || curPosition > lastPosition || (curPosition == lastPosition && percent > lastPercent)) {
            lastPercent = percent;
            lastPosition = curPosition;
            state.updateActive(tickInterval());
        } else {
            state.updateActive(false);
        }
        return state;
    }


}
