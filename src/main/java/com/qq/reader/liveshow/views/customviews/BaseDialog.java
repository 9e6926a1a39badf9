/*
 * Dialog built with a caller-chosen theme, whose dismiss closes it and then passes it to
 * DialogHelper.onDialogDismissed.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.Dialog;
import android.content.Context;

import com.qq.reader.liveshow.utils.DialogHelper;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int i) {
        super(context, i);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogHelper.onDialogDismissed(this);
    }
}
