/*
 * A pager that decides early in each touch gesture whether the gesture is horizontal and belongs
 * to it, or vertical and belongs to the parent. dispatchTouchEvent compares the movement since the
 * previous event against tan. It then locks that choice in isIntercept and applies it through
 * requestDisallowInterceptTouchEvent on every later event until the next down or up.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FeedTabMonthBanner extends HeadViewPager {

    //滑动角度的正切角度
    private float tan = 2.0f;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private int lastAction = -1;
    //是否需要拦截事件
    private boolean interceptable;
    //一旦确认拦截策略，整个事件序列都不在做正切角度判断
    private boolean isIntercept = false;
    //左右滑动，禁止父控件拦截
    private boolean isallowdParentInterCeptTouchEvent = true;

    public FeedTabMonthBanner(Context context) {
        super(context);
    }

    public FeedTabMonthBanner(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滑动的正切角度
     * 
     */
    public void setTan(float tan) {
        this.tan = tan;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Deltas run from the previous event, not from the down point; on a down they span from
        // the last gesture and are ignored.
        float count = ev.getX() - lastX;
        float yCount = ev.getY() - lastY;
        // Down and up both clear the lock, so every gesture is judged again.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
            isIntercept = false;
        }

        //是否需要拦截策略很重要~~~~~~
        if (!isIntercept) {
            //取x轴，y轴移动距离的正切值
            if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                // With tan 2: dx 10 and dy 15 gives 20 >= 15, so the move is horizontal and the
                // parent is kept out; dx 10 and dy 25 fails and falls to the vertical test.
                if (tan * Math.abs(count) >= Math.abs(yCount)) {
                    //满足x轴滑动条件自己拦截，并且后续事件都由自己处理
                    isallowdParentInterCeptTouchEvent = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    isIntercept = true;
                } else if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    // With tan below 1, some moves pass neither test (tan 0.5, dx 10, dy 8: 5 < 8
                    // but 10 >= 8), so nothing is locked and the next event is judged.
                    if (Math.abs(count) < Math.abs(yCount)) {
                        //不需要自己拦截;
                        isallowdParentInterCeptTouchEvent = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        //后续的Actoin都不需要自己处理
                        isIntercept = true;
                    }
                }
            }

        } else {
            //已经确认了拦截策略，后续事件统一处理
            getParent().requestDisallowInterceptTouchEvent(isallowdParentInterCeptTouchEvent);
        }

        lastX = ev.getX();
        lastY = ev.getY();
        lastAction = ev.getAction();
        return super.dispatchTouchEvent(ev);
    }



}
