/*
 * Shows toast text for an activity that is passed only as a weak reference, and dismisses it.
 */
package com.torratro.support;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface ToastShower {
    void show(CharSequence text, WeakReference<Activity> activityWeakReference);

    void dismiss();
}
