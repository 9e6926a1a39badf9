/*
 * Stand-in for Tencent's skin engine helper (com.tencent.theme.SkinnableActivityProcesser), which no
 * registry serves: while it lives it tells its callback before and after the skin changes, as the
 * ACTION_THEME_INVALIDATE broadcast announces.
 */
package com.tencent.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SkinnableActivityProcesser extends BroadcastReceiver {
    public static final String ACTION_THEME_INVALIDATE = "com.tencent.qqreader.theme_invalidate";

    public interface Callback {
        void onPreThemeChanged();

        void onPostThemeChanged();
    }

    private Activity activity;
    private final Callback callback;

    public SkinnableActivityProcesser(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        activity.registerReceiver(this, new IntentFilter(ACTION_THEME_INVALIDATE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onPreThemeChanged();
            callback.onPostThemeChanged();
        }
    }

    public void destory() {
        if (activity != null) {
            try {
                activity.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // not registered any more
            }
            activity = null;
        }
    }
}
