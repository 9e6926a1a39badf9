/*
 * Base for danmaku schedulers: subclasses decide whether a display is active and compute its
 * offset from view width and current time, while this class keeps start, end and remaining.
 */
package com.qq.reader.module.danmaku.callback;

import com.qq.reader.module.danmaku.display.DanmakuDisplay;

public abstract class DanmakuScheduler {
    protected int end;
    protected int remaining;
    protected int start;

    public abstract int computeOffset(DanmakuDisplay danmakuDisplay, int viewWidth, int currentTime);

    public abstract boolean isActive(DanmakuDisplay danmakuDisplay);

    public DanmakuScheduler(int start, int end) {
        this.start = start;
        this.end = end;
        // remaining is 0 when start is positive, else end: start 0 and end 3000 give 3000, while
        // start 500 gives 0.
        this.remaining = start > 0 ? 0 : end;
    }

    public int getRemaining() {
        return this.remaining;
    }

    public int getStart() {
        return this.start;
    }

    /**
     * Resets remaining by the same rule as the constructor.
     */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        this.remaining = start > 0 ? 0 : end;
    }
}
