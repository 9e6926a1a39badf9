/*
 * On dialog dismissal, runs the task returned by getDismissTask when it is non-null, then forwards
 * the same event to nextListener if one is set.
 */
package com.qq.reader.view;

import android.content.DialogInterface;

import com.qq.reader.common.utils.NightModeUtil;

public abstract class DismissDelegate implements DialogInterface.OnDismissListener {
    private DialogInterface.OnDismissListener nextListener;
    @Override
    public void onDismiss(DialogInterface dialog) {
        NightModeUtil task = getDismissTask();
        if (task != null) {
            task.execute();
        }

        if (nextListener != null) {
            nextListener.onDismiss(dialog);
        }
    }
    public abstract NightModeUtil getDismissTask();

}
