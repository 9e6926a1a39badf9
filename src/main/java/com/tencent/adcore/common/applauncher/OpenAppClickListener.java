/*
 * Runs when the dialog's open button is tapped: it builds a timestamped VIEW intent for the URL,
 * starts it in a new task and reports the outcome to AppLauncherListener.onResult.
 */
package com.tencent.adcore.common.applauncher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.adcore.utility.SLog;

final class OpenAppClickListener implements DialogInterface.OnClickListener {

    final String url;
    final AppLauncher.AppLauncherListener listener;
    final Context context;

    OpenAppClickListener(String url, AppLauncher.AppLauncherListener listener, Context context) {
        this.url = url;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Appends a timestamp parameter with '&' or '?', so each click builds a different URI. The extra
        // below reads the clock again and may differ slightly.
        Uri uri = Uri.parse(url + (url.contains("?") ? "&" : "?") + "_time=" + System.currentTimeMillis());

        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        // The stored context may be any Context, not only an Activity, and NEW_TASK lets
        // startActivity run from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 添加是外部打开app的标记
        i.putExtra("isOpenApp", true);
        i.putExtra("_time", System.currentTimeMillis());

        // onResult reports whether startActivity succeeded.
        try {
            // A failure such as no matching activity is caught below, so the listener always hears
            // either true or false.
            context.startActivity(i);
            SLog.d(AppLauncher.TAG, "openAppWithDialog success: " + uri);
            if (listener != null) {
                listener.onResult(true);
            }
        } catch (Throwable t) {
            SLog.e(AppLauncher.TAG, "openAppWithDialog, open app error.", t);
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }
};
