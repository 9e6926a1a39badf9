/*
 * A ListView with an elastic overscroll. Dragging past the first or last item moves the view's own
 * scroll offset by a damped amount, and on release a Scroller animates it back to zero. On each
 * move, onTouchEvent decides whether to consume the event or hand it to ListView. springScrollBy
 * applies the damped offset, and computeScroll steps the return animation frame by frame.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

import com.qq.reader.common.monitor.MonitorLog;

public class SpringListView extends ListView
{
    private Scroller scroller;
    /**
     * lastY is the y of the previous handled move, while downY is the baseline against which drag
     * distance is measured for the touch slop.
     */
    private float lastY = -1;
    private float downY = -1;

    private int touchSlop = 0;

    /**
     * isDragging turns true once an edge pull passes touchSlop, after which moves are consumed.
     * isFirstMove marks that the next move only resets the baseline. Both are reset on up or
     * cancel.
     */
    private boolean isDragging = false;
    private boolean isFirstMove = true;

    public SpringListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    public SpringListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initScroller(context);
    }

    public SpringListView(Context context)
    {
        super(context);
        initScroller(context);
    }

    protected void initScroller(Context context)
    {
        // With the AccelerateInterpolator, the snap-back starts slowly and speeds up.
        scroller = new Scroller(context, new AccelerateInterpolator());
        touchSlop = ViewConfiguration.get(getContext().getApplicationContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean ret = false;
        try
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    downY = lastY;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int scrollY = getScrollY();
                    if (scrollY != 0)
                    {
                        // The duration in ms is twice the offset. For example, scrollY = -60
                        // animates back to 0 over 120 ms, and invalidate makes computeScroll start
                        // stepping it.
                        getScroller().startScroll(0, scrollY, 0, -scrollY, Math.abs(scrollY) << 1);
                        invalidate();
                    }
                    isDragging = false;
                    isFirstMove = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();

                    // The first move of a gesture only resets lastY and downY and is consumed, so
                    // ListView never sees it.
                    if (isFirstMove && !isDragging)
                    {
                        lastY = y;
                        downY = lastY;
                        isFirstMove = false;
                        ret = true;
                        break;
                    }

                    // On an empty list getChildAt returns null. The resulting exception is caught
                    // below and the event goes to ListView.
                    int top = getChildAt(0).getTop();
                    int bottom = getChildAt(getChildCount() - 1).getBottom();
                    int pb = getHeight() - getPaddingBottom();
                    // A positive offset means the finger moved up.
                    float offset = lastY - y;

                    // This is the top edge: the first item rests at or below the top padding. Only
                    // pulling down, or an existing negative scroll, is handled.
                    if ((getFirstVisiblePosition() == 0 && top >= getPaddingTop()))
                    {

                        // 首项未显示全或者滑动父界面要吃掉事件
                        if ((offset < 0 || getScrollY() < 0))
                        {

                            springScrollBy(y, offset);
                            if (isDragging)
                            {
                                ret = true;
                                break;
                            }
                            // The move that crosses touchSlop sets isDragging but still reaches
                            // ListView, and consuming starts with the next move. springScrollBy
                            // has already set lastY to y, so this measures total travel since
                            // downY.
                            if (Math.abs(lastY - downY) > touchSlop)
                            {
                                isDragging = true;
                            }
                        }
                    }
                    else if ((getFirstVisiblePosition() + getChildCount() == getCount() && bottom <= pb))
                    {

                        // 尾项未显示全或者滑动父界面要吃掉事件
                        if ((offset > 0 || getScrollY() > 0))
                        {
                            // This mirrors the top edge, for when the last item's bottom sits at
                            // or above the bottom padding.
                            springScrollBy(y, offset);
                            if (isDragging)
                            {
                                ret = true;
                                break;
                            }
                            if (Math.abs(lastY - downY) > touchSlop)
                            {
                                isDragging = true;
                            }
                        }
                    }

                    // Keeps the baseline current for the next move, unless a consumed drag move
                    // has already broken out above.
                    lastY = y;
            }
        }
        catch (Exception e)
        {
            MonitorLog.error("SpringListView", "onTouchEvent", e);
        }
        if (!ret)
        {
            // ListView gets every event not consumed above, including one that threw an exception.
            ret = super.onTouchEvent(ev);
        }
        return ret;
    }

    private void springScrollBy(float y, float offset)
    {
        int sy = getScrollY();
        // The damping factor is 1 - |scrollY|/200. For example, with scrollY = -100 and offset =
        // -10 the factor is 0.5, so dy = -5. The pull gets stiffer as it grows.
        int dy = (int) ((1 - Math.abs(sy) / 200.0f) * offset);
        // A step that would cross zero is clamped to land exactly on 0. For example, with sy = -3
        // and offset = 10, dy = 9 becomes 3, so the list returns to normal scrolling instead of
        // overshooting into the other edge.
        if ((sy < 0 && sy + dy > 0) || (sy > 0 && sy + dy < 0))
        {
            dy = -sy;
        }
        scrollBy(0, dy);
        lastY = y;
    }

    @Override
    public void computeScroll()
    {
        // computeScrollOffset is true while the animation runs. Each frame applies the current y
        // and invalidates to request the next one.
        if (scroller.computeScrollOffset())
        {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public Scroller getScroller()
    {
        return scroller;
    }
}
