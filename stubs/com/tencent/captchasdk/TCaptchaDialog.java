/*
 * Stand-in for Tencent captcha's slider dialog (com.tencent.captchasdk.TCaptchaDialog), a verification
 * service that no registry serves. The captcha page can't be loaded here, so on show it answers with
 * the SDK's load error (ret -1001) and closes.
 */
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog extends Dialog {
    public static final int RET_LOAD_ERROR = -1001;

    private final String appId;
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String params) {
        super(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.appId = appId;
        this.listener = listener;
    }

    @Override
    public void show() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", RET_LOAD_ERROR);
            result.put("appid", appId);
            result.put("info", "captcha is not available");
        } catch (JSONException e) {
            // the keys are fixed strings
        }
        if (listener != null) {
            listener.onVerifyCallback(result);
        }
    }
}
