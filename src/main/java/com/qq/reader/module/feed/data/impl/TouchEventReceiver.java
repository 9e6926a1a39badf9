/*
 * FeedMultiClickBaseCard implements this to record the pressed child in onDown; every method must
 * tolerate a null event.
 */
package com.qq.reader.module.feed.data.impl;

import android.view.MotionEvent;

/**
 * 列表把按在卡片上的触摸事件转交给卡片; 抬起被侧滑等手势截走时 event 为 null
 */
public interface TouchEventReceiver {
    void onDown(MotionEvent event);

    void onMove(MotionEvent event);

    void onUpOrCancel(MotionEvent event);
}
