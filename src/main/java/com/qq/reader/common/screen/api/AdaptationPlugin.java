package com.qq.reader.common.screen.api;

import android.app.Activity;

/**
 * Runs before and after each adaptation.
 */
public interface AdaptationPlugin {
    void beforeAdapt(Object target, Activity activity);

    void afterAdapt(Object target, Activity activity);
}
