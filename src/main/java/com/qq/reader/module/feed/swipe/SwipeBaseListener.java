/*
 * Holds the dismiss-side state built on SwipeTouchHandler: the dismiss callback, the system short
 * animation duration read from the list's resources, lists for views and positions, and a Handler
 * created on the constructing thread. Only the constructor assigns any of these. Touch tracking is
 * inherited from the superclass.
 */
package com.qq.reader.module.feed.swipe;

import android.os.Handler;
import android.view.View;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SwipeBaseListener extends SwipeTouchHandler {

    private final com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback callback;
    private final long animationDuration;
    private final Collection<View> animatingViews=new LinkedList<View>();
    private final List<Integer> pendingPositions = new LinkedList<Integer>();
    private final Handler handler = new Handler();

    public SwipeBaseListener(ListViewWrapper listView, com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback callback) {
        super(listView);
        this.callback = callback;
        this.animationDuration = listView.getListView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

}
