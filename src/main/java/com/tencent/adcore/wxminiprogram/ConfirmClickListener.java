/*
 * Handles the allow button: it tells the listener the user confirmed, then asks the singleton
 * manager to launch the mini program and reports the result.
 */
package com.tencent.adcore.wxminiprogram;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final WechatMiniProgramManager owner;
    final WechatMiniProgramManager.MiniProgramListener listener;
    final String userName;
    final String path;
    final int env;

    ConfirmClickListener(WechatMiniProgramManager owner, WechatMiniProgramManager.MiniProgramListener listener,
        String userName, String path, int env) {
        this.owner = owner;
        this.listener = listener;
        this.userName = userName;
        this.path = path;
        this.env = env;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirm();
        }

        // The fresh MiniProgramCallback only logs WeChat's eventual reply, so onResult below
        // carries sendReq's answer or the failed pre-check, not the launch outcome.
        boolean result = WechatMiniProgramManager.InstanceHolder.INSTANCE.openMiniProgram(userName, path, env,
            new WechatMiniProgramManager.MiniProgramCallback());
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
