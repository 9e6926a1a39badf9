package com.torratro.screenshot.b;

import android.view.MotionEvent;

import com.torratro.screenshot.c.DragHandler;

/**
 * Something on a doodled screenshot that takes the user's touches, and may be dragged.
 */
public interface Touchable {
    boolean handleTouchEvent(MotionEvent ev);

    DragHandler getDragHandler();
}
