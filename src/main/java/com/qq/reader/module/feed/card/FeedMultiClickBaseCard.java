/*
 * Works out which clickable child of a multi-item card a press landed on. The list forwards
 * touches through TouchEventReceiver. onDown hit-tests the raw screen point against each visible
 * child's on-screen rectangle, in getViews order, and keeps the first match's position for
 * getClickIndex.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.TouchEventReceiver;

import java.util.ArrayList;

/**
 * 一张卡片里有多个可点的子视图(如几本书): 按下时记下按在第几个子视图上
 */
public abstract class FeedMultiClickBaseCard extends FeedBaseCard implements TouchEventReceiver {

    /**
     * Starts at 0 and keeps its last value when a press hits no child.
     */
    private int mClickIndex = 0;

    public FeedMultiClickBaseCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    /** 可点的子视图, 按显示顺序 */
    protected abstract ArrayList<View> getViews();

    /** 点了其中一个子视图 */
    protected abstract void doClick(View view);

    public int getClickIndex() {
        return mClickIndex;
    }

    @Override
    public void onDown(MotionEvent event) {
        ArrayList<View> views = getViews();
        if (event == null || views == null) {
            return;
        }
        Rect rect = new Rect();
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // getGlobalVisibleRect gives screen coordinates, matching getRawX/getRawY, and is
            // false for a child fully off screen.
            if (v != null && v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                mClickIndex = i;
                return;
            }
        }
    }

    @Override
    public void onMove(MotionEvent event) {
    }

    @Override
    public void onUpOrCancel(MotionEvent event) {
    }
}
