/*
 * AlertDialog whose dismiss first closes the dialog and then passes it to
 * DialogHelper.onDialogDismissed, so that helper is told about every dismissal made through this
 * method.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.AlertDialog;
import android.content.Context;

import com.qq.reader.liveshow.utils.DialogHelper;

public class BaseAlertDialog extends AlertDialog {
    protected BaseAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogHelper.onDialogDismissed(this);
    }
}
