/*
 * A ViewPager that ignores all touch input, so pages change only through code such as
 * setCurrentItem and never by swiping.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndicatorViewPager extends ViewPager
{
    /**
     * Stays false because nothing in the class assigns it, so both touch handlers below always
     * decline.
     */
    private boolean touchEnabled = false;
    private Context context;

    public IndicatorViewPager(Context context)
    {
        super(context);
        this.context = context;
    }

    public IndicatorViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * This and setCurrentItem only forward to ViewPager unchanged.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!touchEnabled)
        {
            return false;
        } else
        {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false means the pager never takes gestures from its children, and onTouchEvent
        // returning false leaves the events to the parents.
        if (!touchEnabled)
        {
            return false;
        } else
        {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
