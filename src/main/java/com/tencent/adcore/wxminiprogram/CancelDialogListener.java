/*
 * Reports a dialog cancel, such as the back key, through MiniProgramListener.onCancel, the same
 * callback the cancel button triggers; a null listener is ignored.
 */
package com.tencent.adcore.wxminiprogram;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final WechatMiniProgramManager owner;
    final WechatMiniProgramManager.MiniProgramListener listener;

    CancelDialogListener(WechatMiniProgramManager owner, WechatMiniProgramManager.MiniProgramListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
