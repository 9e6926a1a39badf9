/*
 * Holds the views of an ad overlay laid over a parent view, with a container and a paging view of
 * ad items, and routes touches made under it through a gesture detector. isVisible and
 * handleTouchEvent act only while the overlay view exists and is VISIBLE. dismiss tears down the
 * views, detector and adapter, clears the references, and marks the ad as closed in the ad
 * manager.
 */
package com.qq.reader.common.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.cservice.adv.AdvManager;

/**
 * 针对广告遮障位的封装
 */
public class AdOverlay {
    private ViewGroup container; // 装载AD的容器
    private ViewPager viewPager; // 广告轮播控制
    private ViewPagerAdapter pagerAdapter;
    private GestureDetector gestureDetector;
    private View overlayView;
    private Context context;
    private ViewGroup parentView; // 设置广告的父容器

    /** 是否展示了 */
    public boolean isVisible() {
        return (overlayView != null && overlayView.getVisibility() == View.VISIBLE);
    }

    /**
     * 处理遮障位下方的触摸事件
     */
    public void handleTouchEvent(MotionEvent event) {
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            // When the detector consumes the event, its action is rewritten to cancel, so whatever
            // handles this same event object next sees a cancelled gesture instead of the original
            // touch.
            if (gestureDetector != null && (gestureDetector.onTouchEvent(event))) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
    }

    /**
     * 关闭广告
     */
    public synchronized void dismiss() {
        if (overlayView != null) {
            if (overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
                parentView.removeView(overlayView);
                parentView = null;
                overlayView = null;
                if (gestureDetector != null) {
                    gestureDetector = null;
                }

                if (container != null) {
                    container.removeAllViews();
                    container = null;
                }

                if (viewPager != null) {
                    viewPager.removeAllViews();
                    viewPager = null;
                }

                if (pagerAdapter != null) {
                    pagerAdapter.release();
                    pagerAdapter = null;
                }
            }
            // The closed flag is set whenever an overlay view exists, even one that is already
            // hidden.
            AdvManager.getInstance(context).setAdClosed(true);
        }
        AppConfig.enableSync = false; // 不论广告是否显示，都设置同步操作
    }
}
