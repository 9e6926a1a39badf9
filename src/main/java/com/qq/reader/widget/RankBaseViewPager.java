/*
 * A ViewPager whose paging by finger can be switched off, while page-change callbacks register
 * through addPageChangeCallback.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The app's ViewPager: the callbacks added with addPageChangeCallback hear each page change, and
 * paging by hand can be turned off (setCanHorizontalScroll).
 */
public class RankBaseViewPager extends ViewPager {

    /**
     * Adds nothing to OnPageChangeListener; it gives callers a type of this pager's own to pass.
     */
    public interface OnPageChangeCallback extends ViewPager.OnPageChangeListener {
    }

    private boolean canHorizontalScroll = true;

    public RankBaseViewPager(Context context) {
        super(context);
    }

    public RankBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPageChangeCallback(OnPageChangeCallback callback) {
        addOnPageChangeListener(callback);
    }

    public void setCanHorizontalScroll(boolean canHorizontalScroll) {
        this.canHorizontalScroll = canHorizontalScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, both overrides return false without calling the superclass, so
        // the pager neither takes touches from its children nor pages under a drag; setCurrentItem
        // is not affected.
        return canHorizontalScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canHorizontalScroll && super.onTouchEvent(ev);
    }
}
