/*
 * Scroller whose scrolls always run for a fixed 1000 ms, whatever duration the caller passes.
 */
package com.qq.reader.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 具有控制时间移动的Scroller
 *
 */
public class ScrollerWithDuration extends Scroller {

    private int duration = 1000;

    public ScrollerWithDuration(Context context, Interpolator interpolator)
    {
        super(context, interpolator);
    }

    /**
     * The passed duration is ignored. Both overloads use the field, so the four-argument call also
     * runs for 1000 ms instead of the Scroller default.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
            int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
