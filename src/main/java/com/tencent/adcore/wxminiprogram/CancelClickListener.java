/*
 * Reports a tap on the mini-program dialog's cancel button through MiniProgramListener.onCancel,
 * the same callback used when the dialog is dismissed by cancel; a null listener is ignored.
 */
package com.tencent.adcore.wxminiprogram;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final WechatMiniProgramManager owner;
    final WechatMiniProgramManager.MiniProgramListener listener;

    CancelClickListener(WechatMiniProgramManager owner, WechatMiniProgramManager.MiniProgramListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
