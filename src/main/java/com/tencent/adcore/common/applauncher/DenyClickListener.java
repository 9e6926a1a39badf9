/*
 * Forwards a tap on the dialog's cancel button to AppLauncherListener.onDeny; a null listener
 * makes the tap a no-op.
 */
package com.tencent.adcore.common.applauncher;

import android.content.DialogInterface;

final class DenyClickListener implements DialogInterface.OnClickListener {

    final AppLauncher.AppLauncherListener listener;

    DenyClickListener(AppLauncher.AppLauncherListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onDeny();
        }
    }
};
