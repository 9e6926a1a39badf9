/*
 * Forwards each list scroll callback to two listeners, first and then second, so that two separate
 * scroll handlers can share one AbsListView. A null listener is skipped, and if the first one
 * throws, the second is not called.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.widget.AbsListView;

public class CompositeScrollListener implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener firstListener;
    private AbsListView.OnScrollListener secondListener;

    /**
     * The pair is fixed here, and neither listener can be replaced later.
     */
    public CompositeScrollListener(AbsListView.OnScrollListener mListener, AbsListView.OnScrollListener mListener2) {
        firstListener = mListener;
        secondListener = mListener2;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollSate) {
        if (firstListener != null) {
            firstListener.onScrollStateChanged(absListView, scrollSate);
        }
        if (secondListener != null) {
            secondListener.onScrollStateChanged(absListView, scrollSate);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVible, int visibleCount, int totalCount) {
        if (firstListener != null) {
            firstListener.onScroll(absListView, firstVible, visibleCount, totalCount);
        }
        if (secondListener != null) {
            secondListener.onScroll(absListView, firstVible, visibleCount, totalCount);
        }
    }
}
