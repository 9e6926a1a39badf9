/*
 * Lays out a header, optional fixed rows and a content child in a column, and scrolls the whole
 * layout (its own scrollY, from 0 to maxScrollY) to hide the header. onMeasure sizes the content
 * to fill the space below the fixed rows and, in auto mode, takes maxScrollY from the header's
 * height. Touches are intercepted only when they should move the header. onTouchEvent drags the
 * header and starts a fling on the Scroller, which computeScroll advances and hands to the
 * OnFlingOverListener once the header is gone. All movement passes through scrollTo, which clamps
 * the offset and notifies the scroll listeners.
 */
package com.qq.reader.view.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout whose first child, the header, scrolls away (up to maxScrollY, by default its
 * height) before the content does, while the children under it stay. Its last child is as tall as
 * the space left under those, and scrolls itself once the header is gone; dragging down brings the
 * header back when the content (the delegate) can scroll up no more.
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * Listeners are only added here, and each one hears every change of the clamped offset.
     */
    private final List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    private VelocityTracker velocityTracker;
    /**
     * Upper bound for scrollY; while autoMaxScroll is true, every measure pass overwrites it.
     */
    private int maxScrollY;
    private boolean autoMaxScroll = true;
    /**
     * During interception this stays at the down point until dragging starts, so the slop check
     * measures the total travel since ACTION_DOWN.
     */
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        onFlingOverListener = listener;
    }

    /**
     * How far the header may scroll; this ends the automatic limit (the header's height).
     */
    public void setMaxScrollY(int maxY) {
        autoMaxScroll = false;
        maxScrollY = maxY;
        // A limit lower than the current offset pulls the header back at once, because scrollTo
        // clamps to the new limit.
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    public void setAutoMaxScroll(boolean auto) {
        autoMaxScroll = auto;
        // A new layout pass lets onMeasure take maxScrollY from the header again when auto mode is
        // turned back on.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified height, each child, the header included, is measured at its natural
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        if (count > 1) {
            int stay = 0;
            // This adds up the children between the header and the content. For example, in a 1000
            // px view with one 100 px tab bar the content gets 900 px, so once the header is
            // scrolled away the tab bar and the content fill the view exactly.
            for (int i = 1; i < count - 1; i++) {
                stay += getChildAt(i).getMeasuredHeight();
            }
            View content = getChildAt(count - 1);
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height - stay), MeasureSpec.EXACTLY));
        }
        if (autoMaxScroll && count > 0) {
            maxScrollY = getChildAt(0).getMeasuredHeight();
        }
        // The layout keeps the height it was given, not its children's total; the overflow is
        // reached by scrolling.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /** Whether the header can still scroll that way (1: away, -1: back), as a scrolling view tells its parents. */
    @Override
    public boolean canScrollVertically(int direction) {
        return direction > 0 ? getScrollY() < maxScrollY : getScrollY() > 0;
    }

    private boolean contentCanScrollUp() {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                // A positive dy means the finger moved up. An upward move is taken while the
                // header is not fully hidden. A downward move is taken only while the header is
                // partly hidden and the content is at its top, so the content scrolls back first.
                if (Math.abs(dy) > touchSlop
                        && ((dy > 0 && getScrollY() < maxScrollY) || (dy < 0 && getScrollY() > 0 && !contentCanScrollUp()))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The finger's movement since the last event scrolls the header by the same
                // amount, keeping it under the finger; scrollTo clamps the result.
                scrollTo(0, getScrollY() + (int) (lastY - ev.getY()));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // The sign is flipped so that a positive velocity moves scrollY up, hiding the
                // header.
                int velocity = -(int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The fling range is unbounded; computeScroll and scrollTo enforce the limits,
                    // so the overshoot past maxScrollY can be measured.
                    scroller.fling(0, getScrollY(), 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    postInvalidateOnAnimation();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // For example, a fling aiming at finalY 2000 with maxScrollY 600 that reaches 650 pins
            // the header at 600. It then passes the remaining 1350 px and the remaining ms to the
            // listener, so the content can carry the fling on.
            if (y > maxScrollY) {
                scrollTo(0, maxScrollY);
                scroller.abortAnimation();
                if (onFlingOverListener != null) {
                    onFlingOverListener.onFlingOver(scroller.getFinalY() - y, scroller.getDuration() - scroller.timePassed());
                }
                return;
            }
            scrollTo(0, y);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int oldY = getScrollY();
        // The x value is ignored. With maxScrollY 600, a y of -50 gives 0 and a y of 900 gives
        // 600.
        int newY = Math.max(0, Math.min(y, maxScrollY));
        super.scrollTo(0, newY);
        // Listeners hear only real changes, so repeated clamping at an edge does not notify them.
        if (newY != oldY) {
            for (OnScrollChangedListener listener : scrollListeners) {
                listener.onScrollChanged(newY, maxScrollY, oldY);
            }
        }
    }
}
