package com.qq.reader.common.imageloader.core.listener;

import android.widget.AbsListView;

import com.bumptech.glide.RequestManager;

/**
 * Holds back image loads while a list scrolls or flings, and lets them go on when it stops.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final RequestManager requestManager;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnScroll, boolean pauseOnFling) {
        this.requestManager = requestManager;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (requestManager == null) {
            return;
        }
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                requestManager.resumeRequests();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    requestManager.pauseRequests();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    requestManager.pauseRequests();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
