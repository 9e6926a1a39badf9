package com.ixlefen.ywlogin.ui.qqlogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.qqlogin.impl.IQQLoginCallBack;
import com.ixlefen.ywlogin.ui.qqlogin.impl.IQQLoginPresent;
import com.ixlefen.ywlogin.ui.qqlogin.presenter.QQLoginPresent;

/**
 * Lazily created, unsynchronized singleton that keeps the last activity and callback.
 */
public class QQLoginHelper {
    private IQQLoginPresent mQQLoginProcessInstance;
    static QQLoginHelper helper;
    Activity ctx;
    IQQLoginCallBack callBack;

    public static QQLoginHelper getInstance() {
        if (helper == null) {
            helper = new QQLoginHelper();
        }
        return helper;
    }

    /**
     * A creation failure is only logged. The field stays null, and sendLoginReqToQQ then reports
     * init_fail with code -9999.
     */
    private void createLoginInstance() {
        if (mQQLoginProcessInstance == null) {
            try {
                mQQLoginProcessInstance = new QQLoginPresent();
            } catch (Exception e) {
                Log.e("登录UISDK", e.getMessage());
            }
        }
    }

    /**
     * 根据Uin发送qq请求
     *
     * @param activity           activity
     * @param uin                uin :用户当前已经登录的QQ号
     * @param QQLoginHelperProxy QQLoginHelperProxy :当前回调实例
     */
    public void sendLoginReqToQQ(Activity activity, String uin, IQQLoginCallBack QQLoginHelperProxy) {
        ctx = activity;
        // The callback is stored so that loginByQQComplete can reuse it later.
        callBack = QQLoginHelperProxy;
        createLoginInstance();
        if (mQQLoginProcessInstance == null) {
            QQLoginHelperProxy.onError(ctx.getString(R.string.init_fail), -9999);
        } else {
            mQQLoginProcessInstance.sendLoginRequest(activity, uin, QQLoginHelperProxy);
        }
    }

    /**
     * 在 Activity里的 onActivityResult调用 :  QQLoginHelper.getInstance().loginByQQComplete(activity, data);
     *
     * @param activity activity
     * @param data     data :回调的data 数据
     */
    public void loginByQQComplete(Activity activity, Intent data) {
        // Creates the present instance if no login request has done so yet.
        createLoginInstance();
        mQQLoginProcessInstance.loginByQQ(activity, data, callBack);
    }

    /**
     * 刷新票据 sig信息
     *
     * @param uin
     * @param iQQLoginCallBack
     */
    public void getStWithoutPasswd(String uin, IQQLoginCallBack iQQLoginCallBack) {
        // Creates the present instance if no login request has done so yet.
        createLoginInstance();
        mQQLoginProcessInstance.getStWithoutPasswd(uin, iQQLoginCallBack);
    }
}
