package com.qq.reader.module.comic.views;

import android.view.MotionEvent;

/**
 * Reports rotation as the change in angle of the line through the first two pointers between move
 * events.
 */
public class RotateGestureDetector {

    private float x0, y0, x1, y1;
    private float slope;
    private float lastSlope;

    private RotateListener listener;

    public RotateGestureDetector(RotateListener rotateListener) {
        this.listener = rotateListener;
    }

    // Return the slope of the straight line passing through two points.
    private float computeSlope(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);
        // Pointers aligned vertically divide by zero; the float slope becomes infinite and atan
        // maps it to 90 degrees.
        return (y1 - y0) / (x1 - x0);
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    slope = computeSlope(event);
                    double slopeAngle = Math.toDegrees(Math.atan(slope));
                    double lastSlopeAngle = Math.toDegrees(Math.atan(lastSlope));

                    double angle = slopeAngle - lastSlopeAngle;
                    // atan keeps angles within -90 to 90, so crossing vertical jumps by nearly 180
                    // (89 to -89 gives -178); such steps are dropped.
                    if (Math.abs(angle) <= 120) {
                        // The pivot is the midpoint of the two pointers.
                        listener.onRotate((float) angle, (x1 + x0) / 2, (y1 + y0) / 2);
                    }
                    lastSlope = slope;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    //We need to re-init direction in case of changing fingers
                    lastSlope = computeSlope(event);
                }
                break;
        }
    }

    /**
     * Told each rotation step: the angle turned in degrees and the pivot (the pointers' midpoint).
     */
    public interface RotateListener {
        void onRotate(float angle, float pivotX, float pivotY);
    }
}
