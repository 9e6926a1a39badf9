/*
 * Scroll view that takes a touch gesture away from its children only when the gesture moves mostly
 * vertically, judged by an internal GestureDetector. It also reports every scroll position change
 * to an optional listener.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector gestureDetector;
    private boolean scrollEnabled;
    private ScrollListener scrollListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector=new GestureDetector(new ScrollGestureListener());
        scrollEnabled=true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true result means the detector saw a vertical-dominant scroll, so the ScrollView
        // intercepts and children stop getting the gesture; otherwise the normal ScrollView rule
        // decides.
        if(gestureDetector.onTouchEvent(ev)){
            return true;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional and is called after the superclass has handled the change, with
        // the new and old scroll offsets in pixels.
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    // 只有纵向滑动占优时才拦截触摸事件
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent e) {
            scrollEnabled=true;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // scrollEnabled is reset to true on each down event, so after a horizontal-dominant
            // scroll it stays false only for the rest of that gesture. Equal
            // distances count as vertical.
            if(scrollEnabled){
                if(Math.abs(distanceY)>=Math.abs(distanceX)){
                    scrollEnabled=true;
                }else{
                    scrollEnabled=false;
                }
            }
            return scrollEnabled;
        }
    }

    public interface ScrollListener {
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

}
