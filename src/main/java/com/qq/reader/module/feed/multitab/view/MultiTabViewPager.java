/*
 * Keeps horizontal drags with this pager and lets vertical drags go to its parent. On each move it
 * compares horizontal and vertical travel in screen coordinates since the previous event. For
 * example, 10 px across and 4 down keeps the parent from intercepting, while 3 across and 12 down
 * lets it intercept. Ties go to the pager.
 */
package com.qq.reader.module.feed.multitab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.view.WrapContentHeightViewPager;

public class MultiTabViewPager extends WrapContentHeightViewPager {

    int lastRawX = -1;
    int lastRawY = -1;

    public MultiTabViewPager(Context context) {
        super(context);
    }

    public MultiTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Blocks the parent at the start of every gesture, until a move shows which way
                // the drag goes.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = x;
                lastRawY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastRawX) + 0  >= Math.abs(y - lastRawY) + 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastRawX = x;
                lastRawY = y;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
