package com.qq.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pager whose pages slide up, one after another every interval while it loops; a touch stops
 * the loop until startLoop is called again.
 */
public class AdvLoopVerticalViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalTime = 3000;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
        }
    };

    public AdvLoopVerticalViewPager(Context context) {
        this(context, null);
    }

    public AdvLoopVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // the page stays in place horizontally and moves by its height instead
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Shows the next page after the interval (again after each turn, as the card restarts it).
     */
    public void startLoop() {
        handler.removeCallbacks(next);
        handler.postDelayed(next, intervalTime);
    }

    public void stopLoop() {
        handler.removeCallbacks(next);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
