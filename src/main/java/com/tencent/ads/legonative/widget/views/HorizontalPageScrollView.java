/*
 * Scrolls pages along x: it forwards its scroll x offsets and touch events to Paging, and when a
 * touch ends it smooth-scrolls to whatever offset Paging returns.
 */
package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/** The pages of a canvas side by side (PageScrollView). */
public class HorizontalPageScrollView extends HorizontalScrollView implements PageScrollView {
    private final Paging paging;

    public HorizontalPageScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        // Paging adds its row of pages as this view's only child.
        paging = new Paging(this, false);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        paging.setAdapter(adapter);
    }

    @Override
    public void setOnPageChangeListenr(OnPageChangeListener listener) {
        paging.listener = listener;
    }

    @Override
    public void setCurrentPage(int page) {
        // The start is the page's laid-out left edge, so before layout every page reads 0; pages
        // outside the row are ignored.
        int start = paging.startOf(page);
        if (start >= 0) {
            paging.current = page;
            scrollTo(start, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        paging.onScrolled(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroll view handles drag and fling first; Paging only picks the resting offset
        // afterwards.
        boolean handled = super.onTouchEvent(ev);
        int settle = paging.onTouch(ev, getScrollX(), getWidth());
        if (settle >= 0) {
            // On release this smooth scroll replaces any fling super started, so the view lands on
            // a page start.
            smoothScrollTo(settle, 0);
        }
        return handled;
    }
}
