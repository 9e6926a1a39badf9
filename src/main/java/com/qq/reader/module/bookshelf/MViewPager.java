/*
 * Lets the current shelf tab keep touches inside a region it reports, so content there can scroll
 * without the pager taking the gesture. setCurTab must be given the visible tab. Without one, or
 * when the tab reports a null region, the pager intercepts as usual.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MViewPager extends ViewPager {

    private ShelfTabView curTab;
    private int mode = 101;

    public MViewPager(Context context) {
        super(context);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setCurTab(ShelfTabView curTab){
        this.curTab = curTab;
    }

    public ShelfTabView getCurTab(){
        return curTab;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no tab, this empty rect contains no point, so the check below falls through to
        // normal interception.
        Rect mRect = new Rect();

        if (curTab != null){
            mRect = curTab.getNoInterceptRect();
        }


        //区域空viewPager正常滚动
        if (mRect == null){
            return interceptSafely( ev);
        }else{
            //区域非空 落在区域内 viewPager不拦截 让内部滚动
            //区域非空 落在区域外 viewPager正常滚动
            int eventX = (int)ev.getX();
            int eventY = (int)ev.getY();
            // The event coordinates are relative to the pager, so the reported rect is compared in
            // that same space.
            if(mRect.contains(eventX,eventY)){
                return  false;
            }
        }

        return interceptSafely( ev);
    }

    /**
     * Any exception from the parent's interception is swallowed and reported as not intercepting.
     */
    public boolean interceptSafely(MotionEvent ev) {
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return intercept;
    }
}
