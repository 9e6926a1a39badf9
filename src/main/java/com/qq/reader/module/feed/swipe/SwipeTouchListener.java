/*
 * Wraps a BaseAdapter in the SwipeDismissAdapter from ListViewAnimations. When the list wrapper is
 * attached, it builds a SwipeItemListener and installs it as the list view's touch listener. The
 * listener finds a row's content, back and extra views by the ids given to the constructor.
 * Touches are only tracked after setListViewWrapper has run, and each call replaces the previous
 * listener.
 */
package com.qq.reader.module.feed.swipe;

import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

public class SwipeTouchListener extends com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter {

    private int contentViewId;
    private int backViewId;
    private int extraViewId;
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback swipeCallback;
    private SwipeItemListener swipeListener;

    public SwipeTouchListener(BaseAdapter adapter, com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback callback, int contentViewId,int backViewId,
                        int extraViewId) {
        super(adapter, callback);
        this.contentViewId = contentViewId;
        this.swipeCallback=callback;
        this.backViewId=backViewId;
        this.extraViewId=extraViewId;
    }

    @Override
    public void setListViewWrapper(ListViewWrapper listView) {
        super.setListViewWrapper(listView);
        // The same dismiss callback goes to both super and the new listener.
        swipeListener=new SwipeItemListener(listView, swipeCallback,contentViewId,backViewId,extraViewId);
        // This replaces any OnTouchListener already set on the list view, so onTouch gets the list
        // view itself as its view.
        listView.getListView().setOnTouchListener(swipeListener);
    }


    public class SwipeItemListener extends SwipeBaseListener {

        private int contentViewId;
        private int backViewId;
        private int extraViewId;
        private SparseArray<View> childViews = new SparseArray<View>();

        private final int threshold = 10;

        public SwipeItemListener(ListViewWrapper listView, com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback callback, int contentViewId,int backViewId,int extraViewId) {
            super(listView, callback);
            this.contentViewId=contentViewId;
            this.backViewId=backViewId;
            this.extraViewId=extraViewId;

        }

        @Override
        protected View findContentView(View upParent) {

            // An id of 0 or less, or an id not found below upParent, gives upParent back
            // unchanged. The three finders follow the same rule.
            if(upParent!=null&&contentViewId>0){
                View v=upParent.findViewById(contentViewId);
                if(v!=null){
                    return v;
                }
            }
            return upParent;
        }

        @Override
        protected View findBackView(View upParent) {
            if(upParent!=null&&backViewId>0){
                View v=upParent.findViewById(backViewId);
                if(v!=null){
                    return v;
                }
            }
            return upParent;
        }

        @Override
        protected View findExtraView(View upParent) {
            // Because the handler passes the back view here, the extra id is only searched below
            // the back view.
            if(upParent!=null&&extraViewId>0){
                View v=upParent.findViewById(extraViewId);
                if(v!=null){
                    return v;
                }
            }
            return upParent;
        }


    }
}
