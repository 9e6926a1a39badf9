/*
 * Routes the four-value verify-code login either to a subclass hook or, when the hook declines, to
 * a default image verification dialog. The dialog is built with the stored context and this
 * callback.
 */
package com.ixlefen.ywlogin.callbacks;

import android.content.Context;

import com.ixlefen.ywlogin.verify.image.ImageVerifyDialog;

public abstract class LoginCallback extends DefaultYWCallback {
    private final Context mContext;

    public LoginCallback(Context context) {
        this.mContext = context;
    }

    /**
     * Subclasses return true to show their own dialog instead. The default false keeps the
     * built-in one.
     */
    protected boolean handleVerifyCodeLogin(String account, String pwd, String verifyCode, String validateCode) {
        // 返回true的话代表不走默认的弹窗，走自定义的弹窗
        return false;
    }

    /**
     * This is an overload, not the interface's two-string onVerifyCodeLogin, so callers must
     * invoke this four-argument form for the dialog to appear.
     */
    public void onVerifyCodeLogin(String account, String pwd, String verifyCode, String validateCode) {
        boolean handled = handleVerifyCodeLogin(account, pwd, verifyCode, validateCode);
        if (!handled) {
            // 显示默认的验证弹窗
            final ImageVerifyDialog mVerifyDialog = new ImageVerifyDialog(mContext, account, pwd, verifyCode, validateCode, this);
            mVerifyDialog.show();
        }
    }
}
