/*
 * Keeps one lane of moving danmakus in a queue, lays out and draws each one per frame, and decides
 * when the lead item has left the viewport and when the lane has room for a new one. Each draw
 * call shifts every layout rect by speed, picks a front and a back cursor among them, and draws
 * every item. Then, guarded by the updating flag, it removes the front item once it is past its
 * edge and asks the callback to fill once the back item has moved past threshold. A successful
 * fill leaves updating set, which blocks further removals and fills until reset runs; add and
 * clear both run it.
 */
package com.qq.reader.module.danmaku.engin;

import android.graphics.Canvas;

import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.render.Danmaku;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used to hold and draw the danmakus of one retainer.
 */
public class DanmakuRetainer {
    private DanmakuCallback callback;
    /**
     * after move threshold distance, danmaku can display.
     */
    private int threshold = 300;
    private int width;
    private int speed;
    private int viewportSize;
    private int type;
    /**
     * Guards the removal-and-fill step: getAndSet(true) lets only one draw enter it, and the flag
     * stays true after a successful fill until reset.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Items are drawn in insertion order; add offers only non-null items at the tail.
     */
    private final Queue<Danmaku> danmakus = new LinkedList<Danmaku>();
    private DanmakuCursor frontCursor = new DanmakuCursor();
    private DanmakuCursor backCursor = new DanmakuCursor();

    public DanmakuRetainer(int type, int width, int speed, int viewportSize) {
        this.width = width;
        this.speed = speed;
        this.viewportSize = viewportSize;
        this.type = type;
    }

    public void setCallback(DanmakuCallback callback) {
        this.callback = callback;
    }

    public int getWidth() {
        return this.width;
    }

    public int getSpeed() {
        return this.speed;
    }

    /**
     * cursor data holder
     */
    private static final class DanmakuCursor {
        /**
         * Layout rect after the speed shift; index 0 is compared when speed is positive, index 1
         * when it is negative.
         */
        int[] rect;
        Danmaku danmaku;

        private void reset() {
            this.rect = null;
            this.danmaku = null;
        }

        private boolean isEmpty() {
            return this.danmaku == null || this.rect == null;
        }
    }

    /**
     * Returns false only when the callback's fillDanmaku returned false; otherwise true, including
     * when no fill was tried.
     */
    public synchronized boolean draw(Canvas canvas, DanmakuContext context, int time, int version) {
        boolean display = true;
        this.frontCursor.reset();
        this.backCursor.reset();
        int[] finalRect = null;
        Danmaku danmaku = null;

        if (danmakus.peek() != null) {
            for (Iterator<Danmaku> iterator = danmakus.iterator(); iterator.hasNext(); ) {
                danmaku = iterator.next();
                if (danmaku == null) {
                    continue;
                }
                // Both edges are shifted in place by speed before any comparison, e.g. speed 5
                // turns [400, 520] into [395, 515].
                int[] rect = danmaku.layout(time, context.getDuration());
                rect[0] -= speed;
                rect[1] -= speed;
                // The first non-null item seeds finalRect and, through the empty checks, both
                // cursors.
                if (finalRect == null) {
                    finalRect = rect;
                }
                if (this.frontCursor.isEmpty()) {
                    frontCursor.rect = rect;
                    frontCursor.danmaku = danmaku;
                }
                if (this.backCursor.isEmpty()) {
                    backCursor.rect = rect;
                    backCursor.danmaku = danmaku;
                }
                // For positive speed the back cursor tracks the smallest rect[0] seen so far, and
                // any item that does not set a new minimum becomes the front cursor, so front ends
                // on the last such item. Negative speed mirrors this with the largest rect[1].
                if (speed > 0) {
                    if (rect[0] < finalRect[0]) {
                        this.backCursor.danmaku = danmaku;
                        this.backCursor.rect = rect;
                        finalRect = rect;
                    } else {
                        this.frontCursor.danmaku = danmaku;
                        this.frontCursor.rect = rect;
                    }
                } else {
                    if (rect[1] > finalRect[1]) {
                        this.backCursor.danmaku = danmaku;
                        this.backCursor.rect = rect;
                        finalRect = rect;
                    } else {
                        this.frontCursor.danmaku = danmaku;
                        this.frontCursor.rect = rect;
                    }
                }
                context.getListener().onDanmakuDrawn(danmaku.getItem());
                danmaku.draw2(canvas, this.width, time, context.getDuration());
            }


            // Removal comes after the loop, so the queue is not changed while it is being
            // iterated.
            if (!updating.getAndSet(true)) {
                boolean needFillWithNew = false;
                if (speed > 0) {
                    // Example: with viewportSize 1080, a front rect[0] of 1085 is removed and
                    // reported to the callback, while 1000 is kept.
                    if (!frontCursor.isEmpty() && this.frontCursor.rect[0] >= viewportSize) {
                        danmakus.remove(frontCursor.danmaku);
                        callback.onDanmakuRemoved(frontCursor.danmaku, this, context);
                    }
                    // With threshold 300, a back rect[0] of 350 with canDisplay true asks for a
                    // fill; 300 or less, or canDisplay false, does not. Speed 0 takes neither
                    // branch.
                    if (backCursor.isEmpty() || backCursor.rect[0] <= threshold) {
                        needFillWithNew = false;
                    } else if (backCursor.danmaku.canDisplay()) {
                        needFillWithNew = true;
                    }
                } else if (speed < 0) {
                    if (!frontCursor.isEmpty() && frontCursor.rect[1] <= 0) {
                        danmakus.remove(frontCursor.danmaku);
                        callback.onDanmakuRemoved(frontCursor.danmaku, this, context);
                    }
                    if (backCursor.isEmpty() || backCursor.rect[1] >= viewportSize - threshold) {
                        needFillWithNew = false;
                    } else if (backCursor.danmaku.canDisplay()) {
                        needFillWithNew = true;
                    }
                }
                // A failed fill clears the flag and makes draw return false, so the next frame may
                // try again.
                if (needFillWithNew) {
                    display = callback.fillDanmaku(this, context);
                    updating.set(display);
                } else {
                    updating.set(false);
                }
            }
        } else {
            // An empty queue asks for a fill straight away, under the same flag rules.
            if (!updating.getAndSet(true)) {
                display = callback.fillDanmaku(this, context);
                updating.set(display);
            }
        }
        return display;
    }


    public int getViewportSize() {
        return this.viewportSize;
    }

    public Queue<Danmaku> getDanmakus() {
        return this.danmakus;
    }

    public synchronized void add(Danmaku danmaku) {
        if (danmaku != null) {
            danmakus.offer(danmaku);
        }
        reset();
    }

    public synchronized void clear() {
        danmakus.clear();
        reset();
    }

    @Override
    public boolean equals(Object o) {
        // Retainers are equal by type alone, matching hashCode.
        return o instanceof DanmakuRetainer ? this.type == ((DanmakuRetainer) o).type : super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.type;
    }

    public void reset() {
        updating.set(false);
    }
}
