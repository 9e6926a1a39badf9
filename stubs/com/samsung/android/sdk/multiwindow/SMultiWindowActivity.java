/*
 * Stand-in for Samsung's multi-window activity helper
 * (com.samsung.android.sdk.multiwindow.SMultiWindowActivity): it answers from Android's own
 * multi-window state of the activity.
 */
package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

public class SMultiWindowActivity {
    public interface StateChangeListener {
        void onModeChanged(boolean isMultiWindow);

        void onZoneChanged(int zone);

        void onSizeChanged(Rect rect);
    }

    private final Activity activity;
    private StateChangeListener listener;

    public SMultiWindowActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Kept but never called here; Samsung's helper reports mode, zone and size changes through it.
     */
    public void setStateChangeListener(StateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isMultiWindow() {
        return Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
    }
}
