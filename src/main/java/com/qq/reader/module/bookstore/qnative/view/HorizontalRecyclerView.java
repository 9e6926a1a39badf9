/*
 * RecyclerView for horizontal scrolling inside a parent that also scrolls, deciding once per
 * gesture whether the parent may intercept touches. dispatchTouchEvent compares each event with
 * the previous one and classifies the motion as horizontal or vertical through the slope ratio. It
 * then asks the parent to stay out or take over and repeats that answer for the rest of the
 * gesture; ACTION_DOWN and ACTION_UP clear the decision. setTan and setAllowSlidOnEdge tune the
 * classification and the handling at the scroll edges.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalRecyclerView extends RecyclerView {

    private float lastX = 0;

    private float lastY = 0;

    /**
     * A move counts as horizontal when slopeRatio * |dx| >= |dy|; with the default 2, dx 10 and dy
     * 15 give 20 >= 15, so it is horizontal, while dy 25 makes it vertical.
     */
    private float slopeRatio = 2;

    private int lastAction = -1;

    private boolean allowSlideOnEdge = false;

    private boolean intercepting = false;

    private boolean disallowIntercept = true;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTan(float tan) {
        slopeRatio = tan;
    }

    public void setAllowSlidOnEdge(boolean allow) {
        allowSlideOnEdge = allow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Deltas are measured against the previous event; on ACTION_DOWN they span two gestures,
        // which is why both classification branches skip ACTION_DOWN.
        float deltaX = ev.getX() - lastX;
        float deltaY = ev.getY() - lastY;
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = false;
        }
        if (!intercepting) {
            // With a ratio below 1 neither branch can match: setTan(0.5) with dx 10 and dy 8 gives
            // 5 < 8 and 10 >= 8, so the event stays undecided and the next move is checked again.
            if (ev.getAction() != MotionEvent.ACTION_DOWN && slopeRatio * Math.abs(deltaX) >= Math.abs(deltaY)) {
                if (!allowSlideOnEdge) {
                    // 当不允许滚动列表在边界再次滚动，禁主动掉Parent的拦截。
                    disallowIntercept = true;
                    getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                    intercepting = true;
                } else {
                    // 滑动未达到了顶部或者底部允许列表先滚动的情况。
                    if (canScrollHorizontally(1) && canScrollHorizontally(-1)) {
                        disallowIntercept = true;
                        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                        intercepting = true;
                    } else if (!canScrollHorizontally(-1) && deltaX < 0) {
                        // 在左边界向左滑动，列表仍可滚动，由自身处理
                        disallowIntercept = true;
                        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                        intercepting = true;
                    } else if (!canScrollHorizontally(1) && deltaX > 0) {
                        // 在右边界向右滑动，列表仍可滚动，由自身处理
                        disallowIntercept = true;
                        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                        intercepting = true;
                    } else {
                        // This hand-off can only fire on the first move after ACTION_DOWN; later
                        // moves that push outward at an edge stay undecided and send no request.
                        if (allowSlideOnEdge && lastAction == MotionEvent.ACTION_DOWN) {
                            // 在边界且上一事件为ACTION_DOWN时，交给Parent处理。
                            disallowIntercept = false;
                            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                            intercepting = true;
                        }
                    }
                }
            } else if (ev.getAction() != MotionEvent.ACTION_DOWN && Math.abs(deltaX) < Math.abs(deltaY)) {
                // 向上或者向下滚动交给Parent处理。
                disallowIntercept = false;
                getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                intercepting = true;
            }
        } else {
            // 方向已判定，保持最近一次的拦截状态，直到ACTION_UP或者ACTION_DOWN时重置。
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        lastX = ev.getX();
        lastY = ev.getY();
        lastAction = ev.getAction();
        return super.dispatchTouchEvent(ev);
    }
}
