/*
 * Pager that can refuse all horizontal swiping, keeps the tab list its adapter shows, and lets an
 * optional TouchInterceptor veto interception. With paging off it never intercepts; without an
 * interceptor it defers to RankBaseViewPager; with one, it defers only when shouldIntercept
 * returns true, and the interceptor hears when each gesture ends.
 */
package com.qq.reader.module.bookstore.qweb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.widget.RankBaseViewPager;

import java.util.List;

public class WebAdViewPager extends RankBaseViewPager {

    public WebAdViewPager(Context context) {
        super(context);
    }

    public WebAdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private TouchInterceptor interceptor;
    private List<TabInfo> tabs;
    /**
     * Read only in onInterceptTouchEvent; setCanHorizontalScroll stores it without calling the
     * base implementation.
     */
    private boolean horizontalScrollEnabled = true;

    @Override
    public void setCanHorizontalScroll(boolean isScrollEnabled) {
        horizontalScrollEnabled = isScrollEnabled;
    }

    /**
     * The tabs that the adapter shows.
     */
    public void attachAdapterData(List<TabInfo> tabs) {
        this.tabs = tabs;
    }

    public List<TabInfo> getAdapterData() {
        return tabs;
    }

    /**
     * Paging by hand on, with no interceptor yet.
     */
    public void initTouchHandling() {
        // Resets both fields, dropping any interceptor set earlier.
        horizontalScrollEnabled = true;
        interceptor = null;
    }

    public void setShouldIntercept(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public interface TouchInterceptor {
        boolean shouldIntercept();
        void onTouchFinished();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        boolean result = false;
        // With paging disabled the result stays false, so touches go on to the child views.
        if (horizontalScrollEnabled) {
            if (interceptor == null){
                result = super.onInterceptTouchEvent(motionevent);
            }else {
                // Read before onTouchFinished, so for an UP or CANCEL event the answer comes
                // before the interceptor hears the gesture ended.
                boolean shouldIntercept =  interceptor.shouldIntercept();
                int action = motionevent.getAction() & MotionEvent.ACTION_MASK;
                // Always take care of the touch gesture being complete.
                if (action ==MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    interceptor.onTouchFinished();
                }

                 // If interceptor fired, we want to intercept!
                if(shouldIntercept){
                    // An exception from the base class is printed and the event is left
                    // unintercepted.
                    try {
                        result = super.onInterceptTouchEvent(motionevent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
