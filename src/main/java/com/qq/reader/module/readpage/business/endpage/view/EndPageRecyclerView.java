/*
 * A RecyclerView that, on every touch it dispatches, asks its grandparent view not to intercept
 * the gesture, so swipes stay with this list.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EndPageRecyclerView extends RecyclerView {


    public EndPageRecyclerView(Context context) {
        super(context);
    }

    public EndPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndPageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Repeated on every event because a ViewGroup clears this flag when a new gesture starts.
        // It assumes at least two ancestors.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
}
