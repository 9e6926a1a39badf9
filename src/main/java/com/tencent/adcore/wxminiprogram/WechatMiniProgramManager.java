/*
 * Launches WeChat mini programs, optionally behind a confirmation dialog, and relays WeChat's
 * reply. openMiniProgramWithDialog builds confirm and cancel listeners around the caller's
 * MiniProgramListener. It shows the host's custom dialog when the context is an Activity and a
 * handler exists, and otherwise builds an AlertDialog. Confirming calls openMiniProgram, which
 * checks WeChat through WechatManager, stores the callback in pendingCallback and sends the launch
 * request. The reply arrives later, once the host passes WeChat's result intent to handleIntent,
 * and its ResponseHandler hands it to pendingCallback.
 */
package com.tencent.adcore.wxminiprogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.adcore.service.AppAdCoreConfig;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.wechat.WechatManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WechatMiniProgramManager {

    private WechatMiniProgramManager() {
    }

    public static WechatMiniProgramManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Written by openMiniProgram and read by ResponseHandler; only one callback is kept, so a
     * newer launch replaces the callback of an earlier one still awaiting a reply.
     */
    MiniProgramCallback pendingCallback;

    /**
     * Package-visible so ConfirmClickListener can reach the same instance that getInstance
     * returns.
     */
    static class InstanceHolder {
        static WechatMiniProgramManager INSTANCE = new WechatMiniProgramManager();
    }

    /**
     * onConfirm fires before the launch, and onResult after it with the value openMiniProgram
     * returned. onCancel covers both the cancel button and a dismissal by cancel.
     */
    public interface MiniProgramListener {
        void onConfirm();

        void onCancel();

        void onResult(boolean success);
    }


    /**
     * The default implementation only logs the reply; a caller that must act on the result passes
     * a subclass.
     */
    public static class MiniProgramCallback {
        public void onCallback(WXLaunchMiniProgram.Resp baseResp) {
            if (baseResp != null) {
                SLog.d("WechatMiniProgramManager",
                    "onCallback, errCode: " + baseResp.errCode + ", errStr: " + baseResp.errStr
                        + ", extMsg: " + baseResp.extMsg);
            } else {
                SLog.d("WechatMiniProgramManager",
                    "onCallback, resp is null.");
            }

        }
    }


    /**
     * @param userName  微信小程序的userName
     * @param path      打开小程序页面的路径
     * @param env       小程序的env
     * @param callback  回调
     */
    public boolean openMiniProgram(String userName, String path, int env, MiniProgramCallback callback) {
        SLog.d("WechatMiniProgramManager",
            "openMiniProgram, userName: " + userName + ", path: " + path + ", env: " + env);
        boolean result = false;

        // When WeChat is missing, or no api could be created, the callback at once gets a locally
        // built Resp carrying errCode -136 and a message, and the method returns false.
        if (!WechatManager.getInstance().isWeixinInstalled()) {
            if (callback != null) {
                WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
                resp.errCode = -136;
                resp.errStr = "Weixin is not installed.";
                callback.onCallback(resp);
            }
            return result;
        }

        // Same pattern with errCode -137 for the API support check.
        if (!WechatManager.getInstance().isWXAppSupportAPI()) {
            if (callback != null) {
                WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
                resp.errCode = -137;
                resp.errStr = "Weixin api is not supported.";
                callback.onCallback(resp);
            }
            return result;
        }


        // Stored only after both checks pass, so a failed pre-check leaves an earlier pending
        // callback in place.
        this.pendingCallback = callback;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 小程序original id
        req.userName = userName;
        // A null or empty path leaves req.path at its default rather than setting an empty string.
        if (!TextUtils.isEmpty(path)) {
            req.path = path;
        }
        // env 1 -> 类型 1，env 2 -> 类型 2，其余 -> 类型 0
        int miniprogramType = 0;
        if (env == 1) {
            miniprogramType = 1;
        } else if (env == 2) {
            miniprogramType = 2;
        }
        SLog.d("WechatMiniProgramManager", "openMiniProgram, miniprogramType: " + miniprogramType);
        req.miniprogramType = miniprogramType;

        IWXAPI api = WechatManager.getInstance().getWxApi();
        // This boolean is what callers see as the result; the launch reply itself comes later
        // through handleIntent.
        result = api.sendReq(req);

        return result;
    }


    /**
     * Returns false when no api exists; otherwise it returns the SDK's answer for this intent,
     * using a new ResponseHandler bound to this manager on each call.
     */
    public boolean handleIntent(Intent intent) {
        IWXAPI api = WechatManager.getInstance().getWxApi();
        SLog.d("WechatMiniProgramManager", "handleIntent, api: " + api);
        boolean handled = false;
        if (api != null) {

            handled = api.handleIntent(intent, new ResponseHandler(this));
        }

        return handled;
    }




    /**
     * @param context   Context
     * @param userName  微信小程序的userName
     * @param path      打开小程序页面的路径
     * @param env       小程序的env
     * @param listener  回调
     */
    public Dialog openMiniProgramWithDialog(Context context, String userName, String path,
        int env, MiniProgramListener listener) {
        SLog.d("WechatMiniProgramManager",
            "openMiniProgramWithDialog, context: " + context + ", userName: " + userName + ", path: " + path
                + ", env: " + env + ", listener: " + listener);

        // A null context returns null without calling any listener method.
        if (context == null) {
            return null;
        }
        Dialog dialog = null;

        Boolean useAgreementPrivacy = null;

        AdCoreServiceHandler handler = AppAdCoreConfig.getInstance().getAdServiceHandler();

        ConfirmClickListener openClick = new ConfirmClickListener(this, listener, userName, path, env);

        CancelClickListener cancelClick = new CancelClickListener(this, listener);

        CancelDialogListener cancelDialog = new CancelDialogListener(this, listener);

        // The custom handler is tried only with an Activity context; otherwise the AlertDialog is
        // built directly from the given context.
        if (context instanceof Activity && handler != null) {
            // For a host app named A, the message reads 即将离开A, then a line break and 打开"微信小程序".
            dialog = handler.showCustomDialog((Activity) context,
                    String.format("即将离开%s\n打开\"微信小程序\"", AdCoreUtils.getAppName(context)),
                    "允许", openClick, "取消", cancelClick, cancelDialog);
        }

        if (dialog == null) {
            try {
                dialog =
                    new AlertDialog.Builder(context)
                            .setMessage(String.format("即将离开%s\n打开\"微信小程序\"", AdCoreUtils.getAppName(context)))
                            .setPositiveButton("允许", openClick).setNegativeButton("取消", cancelClick)
                            .setOnCancelListener(cancelDialog).show();
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setGravity(Gravity.CENTER);
                }
                // Only outside taps are blocked; the back key still cancels and reaches
                // CancelDialogListener.
                dialog.setCanceledOnTouchOutside(false);
            } catch (Throwable e) {
                // Failure is logged and null is returned, with no listener method called.
                SLog.e("WechatMiniProgramManager", "openMiniProgramWithDialog, create dialog error.", e);
            }
        }
        return dialog;
    }
}
