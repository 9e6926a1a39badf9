/*
 * A WebAdViewPager that keeps its own horizontal-scroll switch and touch interceptor and uses them
 * to decide whether to take touch events from its children. With scrolling turned off it never
 * intercepts. With an interceptor set, the interceptor decides each event and is told when a
 * gesture ends.
 */
package com.qq.reader.module.feed.subtab.monthly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.module.bookstore.qweb.WebAdViewPager;

public class FeedMonthTabViewPager extends WebAdViewPager {

    private boolean canHorizontalScroll = true;
    private WebAdViewPager.TouchInterceptor interceptor;

    public FeedMonthTabViewPager(Context context) {
        super(context);
    }

    public FeedMonthTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCanHorizontalScroll(boolean canHorizontalScroll){
        this.canHorizontalScroll = canHorizontalScroll;
    }

    @Override
    public void setShouldIntercept(WebAdViewPager.TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if(canHorizontalScroll) {
            if (interceptor == null) {
                result = super.onInterceptTouchEvent(event);
            } else {
                // The decision is read before onTouchFinished fires, so an up or cancel event
                // still uses the interceptor's answer from during the gesture.
                boolean should = interceptor.shouldIntercept();
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
                    interceptor.onTouchFinished();
                }
                if (should) {
                    // An exception from the parent's intercept is swallowed, result stays false,
                    // and the event goes to the children.
                    try {
                        result = super.onInterceptTouchEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form always jumps without animation.
        super.setCurrentItem(item, false);
    }
}
