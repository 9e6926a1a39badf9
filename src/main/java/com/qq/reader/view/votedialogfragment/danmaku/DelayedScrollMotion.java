/*
 * Scrolls a danmaku by a fixed step on each call and holds it at the viewport edge for three
 * seconds before letting it continue. move ignores the frame times and adds speed once per call,
 * accept reports whether the position has reached the edge it moves toward, and reset clears the
 * pause timer so the motion can be reused.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.RectF;

import com.qq.reader.module.danmaku.engine.DanmakuMotion;
import com.qq.reader.module.danmaku.render.Danmaku;

public class DelayedScrollMotion extends DanmakuMotion {
    private int nextPosition;
    /**
     * Wall-clock time of the first blocked step, with 0 meaning no pause has started; only reset
     * clears it, so the hold happens once.
     */
    private long pauseStartTime;

    public DelayedScrollMotion(int speed, int viewportSize) {
        super(speed, viewportSize);
    }

    // stops at the edge for 3 seconds before moving on
    @Override
    public int move(Danmaku danmaku, int deltaTime, int elapsedTime) {
        nextPosition = position + speed;
        if (speed > 0) {
            if (nextPosition >= viewportSize) {
                if (pauseStartTime == 0) {
                    pauseStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - pauseStartTime >= 3000) {
                    position = nextPosition;
                }
            } else {
                position = nextPosition;
            }
        } else {
            // For speed -4 at position 3 the next step is -1, so the danmaku stays at 3 and starts
            // the timer; once 3000 ms have passed it moves to -1 and goes on.
            if (nextPosition <= 0) {
                if (pauseStartTime == 0) {
                    pauseStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - pauseStartTime >= 3000) {
                    position = nextPosition;
                }
            } else {
                position = nextPosition;
            }
        }
        return position;
    }

    @Override
    public boolean accept(Danmaku danmaku) {
        if (speed > 0) {
            RectF rect = danmaku.getBounds();
            // With a positive speed this is true once the danmaku's right edge passes the viewport
            // width.
            if (position > viewportSize - rect.width()) {
                return true;
            }
        } else {
            if (position <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset(int speed, int viewportSize) {
        super.reset(speed, viewportSize);
        pauseStartTime = 0L;
    }
}
