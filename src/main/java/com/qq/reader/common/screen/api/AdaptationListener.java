package com.qq.reader.common.screen.api;

import android.app.Activity;

/**
 * Applies a screen adaptation to an activity; target tells which (CancelAdaptation,
 * ScaleAdaptation, or anything else for the default).
 */
public interface AdaptationListener {
    void adapt(Object target, Activity activity);
}
