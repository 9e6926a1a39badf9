package com.qq.reader.liveshow.views.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

/**
 * The live room's controls, which the user can slide aside to see the show alone; getScrollLeft is
 * how far they are slid (0 in place).
 */
public class SlideView extends HookFrameLayout {
    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScrollLeft() {
        return Math.abs(getScrollX());
    }
}
