/*
 * Stand-in for Samsung's multi-window SDK (com.samsung.android.sdk.multiwindow.SMultiWindow), a device
 * SDK that no registry serves. Samsung's own multi-window is not present; Android's own is used.
 */
package com.samsung.android.sdk.multiwindow;

import android.content.Context;

public class SMultiWindow {
    private boolean initialized;

    public void initialize(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
