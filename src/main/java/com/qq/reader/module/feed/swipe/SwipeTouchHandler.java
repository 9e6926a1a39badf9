/*
 * Tracks one touch on a list row through the down, move, up and cancel events. onTouch, which
 * onTouchEvent also reaches with a null view, refreshes the swipe limit and list width, then picks
 * a handler by action. An accepted ACTION_DOWN marks the row under the finger as active, resolves
 * its content, back and extra views through overridable hooks, and starts a VelocityTracker. Move,
 * up and cancel events are passed on to an item that is a TouchEventReceiver, and up or cancel
 * clears the gesture through resetState. Only an accepted ACTION_DOWN returns true, so the list
 * still gets every other event.
 */
package com.qq.reader.module.feed.swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.util.ListViewWrapper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.TouchEventReceiver;

public abstract class SwipeTouchHandler implements View.OnTouchListener, com.nhaarman.listviewanimations.itemmanipulation.TouchEventHandler {

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /**
     * Starts at 1 so that the first event loads the list's real width; a width still below 2, as
     * before layout, is read again on the next event.
     */
    private int viewWidth = 1;
    /**
     * -1 means no active row. beginTouch sets it, resetState puts it back, and isInteracting reads
     * it.
     */
    private int activePosition = -1;
    /**
     * Header-free positions at or above this value never start a gesture. For example, getCount 23
     * with 3 headers gives 20, so positions 0 to 19 can start one.
     */
    private int lastSwipePosition = -1;

    private View contentView;
    private View touchedView;
    private View backView;
    private View extraView;

    private float downX;
    private float downY;
    private boolean swiped;
    private boolean swipeAllowed;
    private boolean swipeEnabled = true;
    /**
     * When true, every accepted down asks the list view's parents not to intercept, whether or not
     * swipeViewId is set.
     */
    private boolean pendingIntercept;

    private VelocityTracker velocityTracker;
    /**
     * 0 means no child id is set, and then only pendingIntercept can stop the parents from
     * intercepting.
     */
    private int swipeViewId;
    /**
     * Null lets canSwipePosition accept every position.
     */
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager swipeFilter;
    /**
     * The adapter item under the last down. If it is a TouchEventReceiver it gets the later
     * events. Up always clears it; cancel clears it only when a gesture was active.
     */
    private Object touchedItem;
    private int itemCount;
    private final long animDuration;
    private final ListViewWrapper listView;

    protected SwipeTouchHandler(ListViewWrapper listView) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getListView().getContext().getApplicationContext());
        this.touchSlop = vc.getScaledTouchSlop();
        // The value is 32 times the scaled minimum, so a scaled minimum of 50 px/s gives 1600.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity()*32;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animDuration = listView.getListView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView=listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The null view makes beginTouch skip passing the down to a view.
        return onTouch(null, motionEvent);
    }

    /** a row is under the finger now */
    @Override
    public boolean isInteracting() {
        return activePosition != -1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        // With no adapter every event is ignored and false is returned.
        if (listView.getAdapter() != null) {
            // itemCount is private and never assigned in this class. It stays 0, so
            // lastSwipePosition is recomputed from getCount() - getHeaderViewsCount() on every event.
            if (lastSwipePosition == -1 || itemCount == 0) {
                lastSwipePosition = listView.getCount() - listView.getHeaderViewsCount();
            }
            if (viewWidth < 2) {
                viewWidth = listView.getListView().getWidth();
            }

            // Pointer down and up actions from extra fingers match no case and return false.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    try {
                        handled = beginTouch(view, event);
                    } catch (Exception e) {
                        Logger.e(getClass().getSimpleName(),e.getMessage());
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    handled = handleUp(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    handled = handleMove(view, event);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    handled = handleCancel();
                    break;
                }
            }
        }
        return handled;
    }

    private boolean beginTouch(View view, MotionEvent event) {

        if (swipeEnabled) {
            // This local shadows the field. The field is only assigned once the down is accepted.
            View touchedView = findTouchedView(event);
            if (touchedView == null) {
                return false;
            }

            int position = com.nhaarman.listviewanimations.util.AdapterViewUtil.getPositionForView(this.listView, touchedView);
            // Computed before the item checks, so it holds even for a down that is then rejected,
            // until resetState clears it.
            swipeAllowed = canSwipePosition(position);

            // The header count is added back because this position has no headers in it, the same
            // as lastSwipePosition.
            Object item = listView.getAdapter().getItem(listView.getHeaderViewsCount() + position);
            this.touchedItem=item;
            // cards that disable swiping are skipped
            if(item==null||!(item instanceof FeedBaseCard)||((FeedBaseCard) item).swipeEnable()) {
                // The receiver gets onDown even if the position check below then rejects the row.
                if(touchedItem instanceof TouchEventReceiver){
                    ((TouchEventReceiver) touchedItem).onDown(event);
                }
                // Items that are not null and not FeedBaseCard pass the check above but stop here.
                // Only null items and FeedBaseCards that allow swiping go further.
                if (item==null || item instanceof FeedBaseCard) {
                    // A second down on the active row is rejected, and so is a row at or past the
                    // limit. With lastSwipePosition 20, position 20 is refused.
                    if (activePosition != position&&position<lastSwipePosition) {

                        // Returning true consumes the down, so the view the listener sits on is
                        // given it first through its own onTouchEvent.
                        if (view != null) {
                            view.onTouchEvent(event);
                        }
                        disallowInterceptIfNeeded(event, touchedView);
                        downX = event.getX();
                        downY = event.getY();
                        this.touchedView = touchedView;
                        contentView = findContentView(this.touchedView);
                        backView = findBackView(this.touchedView);
                        extraView = findExtraView(backView);
                        activePosition = position;
                        // A new tracker for each accepted down. resetState recycles it, and
                        // handleMove and handleCancel only act while it is non-null.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                        return true;
                    }
                }
            }

        }
        return false;
    }

    protected View findTouchedView(MotionEvent motionEvent) {
        // The event coordinates and each child's hit rect are both in the list's coordinates, so
        // they can be compared directly. The result is null if the touch misses every child or
        // there are none.
        Rect rect = new Rect();
        int childCount = this.listView.getChildCount();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        View child;
        View touchedView = null;
        // first visible child whose hit rect contains the touch point
        for (int i = 0; i < childCount && touchedView == null; i++) {
            child = this.listView.getChildAt(i);
            if (child != null) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    touchedView = child;
                }
            }
        }
        return touchedView;
    }

    /**
     * Without an adapter no position can be swiped. Without a filter every position can.
     */
    private boolean canSwipePosition(int position) {
        if (this.listView.getAdapter() == null) {
            return false;
        }
        if (swipeFilter != null) {
            long id = this.listView.getAdapter().getItemId(position);
            return swipeFilter.isDismissable(id, position);
        }
        return true;
    }

    /**
     * If pendingIntercept is set, the parent is always asked not to intercept. Otherwise this
     * happens only when swipeViewId is set and the touch lies inside that child, with its bounds
     * mapped into the list view's coordinates.
     */
    private void disallowInterceptIfNeeded(MotionEvent motionEvent, View touchedView) {
        if (pendingIntercept) {
            listView.getListView().requestDisallowInterceptTouchEvent(true);
        } else if (swipeViewId != 0) {
            pendingIntercept = false;
            View swipeView = touchedView.findViewById(swipeViewId);
            if (swipeView != null) {
                // The child's bounds are mapped into the list's coordinates so they match the
                // event's X and Y.
                Rect rect = getViewRectInParent(listView.getListView(), swipeView);
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (rect.contains(x, y)) {
                    listView.getListView().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }

    private boolean handleMove(View view, MotionEvent event) {
        // The receiver gets every move, even with no active gesture. The tracker is only fed while
        // one is active. Returning false lets the list scroll.
        if(touchedItem instanceof TouchEventReceiver){
            ((TouchEventReceiver) touchedItem).onMove(event);
        }
        if(velocityTracker!=null&&touchedView!=null){
            velocityTracker.addMovement(event);
        }

        return false;
    }

    private boolean handleCancel() {
        // Does nothing unless a down was accepted. In that case the receiver gets onUpOrCancel
        // with a null event, unlike the real event passed on up.
        if (velocityTracker != null && touchedView != null) {
            resetState();
            if(touchedItem instanceof TouchEventReceiver){
                ((TouchEventReceiver) touchedItem).onUpOrCancel(null);
            }
            touchedItem=null;
        }
        return false;
    }

    private boolean handleUp(MotionEvent event) {
        // The receiver is told on every up, before the gesture state is cleared.
        if(touchedItem instanceof TouchEventReceiver){
            ((TouchEventReceiver) touchedItem).onUpOrCancel(event);
        }
        touchedItem=null;
        if(velocityTracker!=null&&touchedView!=null) {
            resetState();
        }

        return false;
    }

    /**
     * backView, extraView and touchedItem are not cleared here. The views keep their values until
     * the next accepted down replaces them.
     */
    private void resetState() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        touchedView = null;
        contentView=null;
        activePosition = -1;
        swiped = false;
        swipeAllowed=false;
    }

    /**
     * Hook: by default it returns the row itself. Subclasses look up a child instead.
     */
    protected View findContentView(View upParent){
        return upParent;
    }

    protected View findBackView(View upParent){
        return upParent;
    }

    /**
     * beginTouch passes the back view here, not the row.
     */
    protected View findExtraView(View upParent){
        return upParent;
    }


    // bounds of view expressed in the coordinates of parent
    private static Rect getViewRectInParent(View parent, View view) {
        if (parent.equals(view)) {
            return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        View currentView = view;
        // Adds each ancestor's left and top until it reaches parent. For example, a view at (10,5)
        // inside a group at (0,200) inside the list maps to a left and top of (10,205). parent
        // must be an ancestor: otherwise getParent eventually returns null and the equals call
        // throws.
        while (true) {
            ViewGroup parentView = (ViewGroup) currentView.getParent();
            if (parentView.equals(parent)) {
                return rect;
            }
            rect.offset(parentView.getLeft(), parentView.getTop());
            currentView = parentView;
        }
    }



}
