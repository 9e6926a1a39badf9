/*
 * Full-size image view that consumes touches and, on ACTION_UP, reports the screen coordinates of
 * the release to a registered InterruptListener. It fills its parent, stretches its image with
 * FIT_XY, and clears its highlight list when it leaves the window.
 */
package com.qq.reader.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.statistics.hook.view.HookImageView;

import java.util.ArrayList;
import java.util.List;

public class InterruptView
        extends HookImageView {

    private InterruptListener listener;

    private List<HighLightHost> items = new ArrayList<>();

    public InterruptView(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    protected void onDetachedFromWindow() {
        items.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The coordinates are raw screen positions, not positions relative to this view.
        boolean handled = true;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            // The release is always consumed, whether or not a listener is set.
            case MotionEvent.ACTION_UP:
                dispatchInterrupt(x, y);
                break;
            default:
                // ACTION_DOWN counts as handled even when the image view would not take it, so the
                // view keeps receiving the gesture and gets the ACTION_UP.
                handled = super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
                break;
        }
        return handled;
    }

    private void dispatchInterrupt(int x, int y) {
        if (listener != null) {
            listener.onInterrupt(x, y);
        }
    }

    public void setInterruptListener(InterruptListener listener) {
        this.listener = listener;
    }

    public static interface InterruptListener {

        void onInterrupt(int x, int y);
    }
}
