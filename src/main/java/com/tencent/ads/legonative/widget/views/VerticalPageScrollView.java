/*
 * Scrolls pages along y: it forwards its scroll y offsets and touch events to Paging, and when a
 * touch ends it smooth-scrolls to whatever offset Paging returns.
 */
package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** The pages of a canvas one under the other (PageScrollView). */
public class VerticalPageScrollView extends ScrollView implements PageScrollView {
    private final Paging paging;

    public VerticalPageScrollView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        // Paging adds its vertical row of pages as this view's only child.
        paging = new Paging(this, true);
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
        // The start is the page's laid-out top, which reads 0 before layout; pages outside the row
        // are ignored.
        int start = paging.startOf(page);
        if (start >= 0) {
            paging.current = page;
            scrollTo(0, start);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        paging.onScrolled(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroll view handles drag and fling first; Paging only picks the resting offset
        // afterwards, using the view height as the page window.
        boolean handled = super.onTouchEvent(ev);
        int settle = paging.onTouch(ev, getScrollY(), getHeight());
        if (settle >= 0) {
            // On release this smooth scroll replaces any fling, so the view lands on a page top.
            smoothScrollTo(0, settle);
        }
        return handled;
    }
}
