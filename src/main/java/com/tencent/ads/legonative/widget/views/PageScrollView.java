/*
 * Paging, shared by both page scroll views, owns the row of pages, the listener, the current page
 * and the touch state. The scroll view forwards each scroll offset to onScrolled, which reports
 * scrolling and the page under the offset. It forwards each touch to onTouch, which reports moves
 * and on release returns the offset to settle at. All page positions come from the children's
 * laid-out edges along the axis.
 */
package com.tencent.ads.legonative.widget.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A scroll view of pages (VerticalPageScrollView, HorizontalPageScrollView): its child 0 holds the
 * adapter's pages in a row along the scroll axis; a released touch settles on the nearest page's start,
 * unless it is inside a page longer than the view.
 */
public interface PageScrollView {
    void setAdapter(PagerAdapter adapter);

    void setOnPageChangeListenr(OnPageChangeListener listener);

    void setCurrentPage(int page);

    View getChildAt(int index);

    /** The paging of one scroll view, along its axis. */
    class Paging {
        /**
         * Sits as child 0 of the scroll view; its children are the pages in adapter order.
         */
        final LinearLayout pages;
        private final boolean vertical;
        OnPageChangeListener listener;
        /**
         * Last settled page; setCurrentPage sets it directly without calling onPageSelected.
         */
        int current;
        private float down;
        private boolean moving;

        Paging(ViewGroup scrollView, boolean vertical) {
            this.vertical = vertical;
            pages = new LinearLayout(scrollView.getContext());
            pages.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            scrollView.addView(pages);
        }

        /**
         * Null pages are skipped, so child indices can shift from adapter positions: with 3 pages
         * and page 1 null, child 1 is adapter page 2.
         */
        void setAdapter(PagerAdapter adapter) {
            pages.removeAllViews();
            for (int i = 0; i < adapter.getPageCount(); i++) {
                View page = adapter.getPageView(i);
                if (page != null) {
                    pages.addView(page);
                }
            }
        }

        private int start(View page) {
            return vertical ? page.getTop() : page.getLeft();
        }

        private int end(View page) {
            return vertical ? page.getBottom() : page.getRight();
        }

        /** The start of page, or -1 past the pages. */
        int startOf(int page) {
            return page >= 0 && page < pages.getChildCount() ? start(pages.getChildAt(page)) : -1;
        }

        private int pageAt(int offset) {
            // Scans from the last page back for the first one starting at or before offset; with
            // no match, or no pages, it returns 0, so callers check the count before getChildAt.
            for (int i = pages.getChildCount() - 1; i >= 0; i--) {
                if (start(pages.getChildAt(i)) <= offset) {
                    return i;
                }
            }
            return 0;
        }

        void onScrolled(int offset) {
            if (listener == null || pages.getChildCount() == 0) {
                return;
            }
            listener.onPageScrolling(offset);
            int page = pageAt(offset);
            View view = pages.getChildAt(page);
            // Example: page start 1000, size 800, offset 1200 gives past 200 and fraction 0.25; a
            // zero-size page reports 0 instead of dividing.
            int size = end(view) - start(view);
            int past = offset - start(view);
            listener.onPageScrolled(page, size == 0 ? 0 : past / (float) size, past);
        }

        /** Follows a touch; on its release, the offset to settle at (-1: stay). */
        int onTouch(MotionEvent event, int offset, int viewSize) {
            // The touch coordinate along the scroll axis, in the view's own frame.
            float at = vertical ? event.getY() : event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down = at;
                    moving = false;
                    return -1;
                case MotionEvent.ACTION_MOVE:
                    if (listener != null) {
                        // start is true only on the first move after a down; the offset is
                        // measured from the down point.
                        listener.onPageTouchMove(!moving, at - down);
                    }
                    moving = true;
                    return -1;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    moving = false;
                    return settle(offset, viewSize);
                default:
                    return -1;
            }
        }

        private int settle(int offset, int viewSize) {
            if (pages.getChildCount() == 0) {
                return -1;
            }
            int page = pageAt(offset);
            View view = pages.getChildAt(page);
            // Inside a page longer than the view whose end is not yet in view, the scroll stays
            // put. Example: view 1000, page 0..2500, offset 1200 gives 2200 ≤ 2500, so -1.
            if (end(view) - start(view) > viewSize && offset + viewSize <= end(view)) {
                return -1;
            }
            // More than half the page scrolled past moves on to the next page: page 0..1000 at
            // offset 600 goes to page 1. The last page never advances.
            if (page + 1 < pages.getChildCount() && offset - start(view) > (end(view) - start(view)) / 2) {
                page++;
            }
            // onPageSelected fires only when the settled page differs from current.
            if (page != current) {
                current = page;
                if (listener != null) {
                    listener.onPageSelected(page);
                }
            }
            return startOf(page);
        }
    }
}
