/*
 * Forwards a dialog cancel, such as the back key, to AppLauncherListener.onDeny; with no listener
 * it does nothing.
 */
package com.tencent.adcore.common.applauncher;

import android.content.DialogInterface;

final class DenyCancelListener implements DialogInterface.OnCancelListener {

    final AppLauncher.AppLauncherListener listener;

    DenyCancelListener(AppLauncher.AppLauncherListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDeny();
        }
    }
};
