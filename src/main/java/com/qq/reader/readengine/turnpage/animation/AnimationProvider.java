package com.qq.reader.readengine.turnpage.animation;

import android.content.Context;
import android.widget.Scroller;

/**
 * Moves a page across the screen when it is turned.
 */
public class AnimationProvider {
    protected final Scroller scroller;

    public AnimationProvider(Context context) {
        this.scroller = new Scroller(context);
    }

    /**
     * Whether a page is still moving.
     */
    public boolean isAnimationRunning() {
        return !scroller.isFinished();
    }
}
