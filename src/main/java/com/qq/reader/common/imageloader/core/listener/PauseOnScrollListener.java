/*
 * Pauses and resumes the Glide requests of one RequestManager as the list's scroll state changes.
 * Idle always resumes; touch scrolling and flinging pause only when their flags are set. Every
 * scroll event is then passed to the wrapped listener, if there is one, so this listener can sit
 * in front of another.
 */
package com.qq.reader.common.imageloader.core.listener;

import android.widget.AbsListView;

import com.bumptech.glide.RequestManager;

/**
 * 列表滚动（或快速滑动）时暂停加载图片，停下来再继续；滚动事件照样转给 next
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final RequestManager loader;

    private final boolean pauseOnScroll;

    private final boolean pauseOnFling;

    private final AbsListView.OnScrollListener next;

    public PauseOnScrollListener(RequestManager loader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(loader, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(RequestManager loader, boolean pauseOnScroll, boolean pauseOnFling,
                                 AbsListView.OnScrollListener next) {
        this.loader = loader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.next = next;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Idle resumes whatever the flags say, so requests paused during a scroll start
                // again once the list stops.
                loader.resumeRequests();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    loader.pauseRequests();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    loader.pauseRequests();
                }
                break;
            default:
                break;
        }
        // Passed on after the pause or resume, so the next listener sees the loader already in its
        // new state.
        if (next != null) {
            next.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (next != null) {
            next.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
