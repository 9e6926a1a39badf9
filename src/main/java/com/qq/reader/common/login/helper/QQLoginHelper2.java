/*
 * Signs a user in through QQ Connect and swaps the QQ token for a yw guid and key, kept as
 * app-wide login state. startLogin logs out any live Tencent session and opens the QQ login
 * screen. The host activity must pass its result to onActivityResult, which hands it to
 * OpenConnectListener. The listener checks and stores the QQ token, then calls loginWithQqToken to
 * get the yw guid and key. A scheduled ReaderDBTask posts the writes to LoginDefine, then
 * refreshLoginState and onLoginSuccess run. Every failure goes through onLoginFailed, which logs
 * it and reports it to RDM.
 */
package com.qq.reader.common.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.common.login.account.ChannelLoginInfo;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.view.LoginLogCallback;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixlefen.ywlogin.YWLogin;

import org.json.JSONObject;

public class QQLoginHelper2 extends LoginHelper2 {
    private Tencent tencent;
    private OpenConnectListener loginListener;
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile QQLoginHelper2 instance;

    /**
     * Only the first caller's context is used; later calls get the same instance and their context
     * is ignored.
     */
    public static QQLoginHelper2 getInstance(Context context) {
        if (instance == null) {
            synchronized (QQLoginHelper2.class) {
                if (instance == null) {
                    instance = new QQLoginHelper2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the Tencent client on first use; the constructor calls this, so the field is set
     * once construction ends.
     */
    private Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID",context); //qqappid
        }
        return tencent;
    }

    public QQLoginHelper2(Context context) {
        loginListener =  new OpenConnectListener();
        // The application context is stored before getTencent runs, because createInstance reads
        // this field; it also keeps the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
        tencent = getTencent();
        initDelegate();
    }


    @Override
    public int getLoginType() {
        // Type 1 is the value written to LoginDefine on success and checked by isLoggedIn.
        return 1;
    }

    /**
     * 执行qq登陆
     */
    private void loginByQq(Activity activity) {
        // A still-valid session is ended first, so each login starts a fresh authorization with
        // the get_user_info scope.
        if (getTencent().isSessionValid()) {
            getTencent().logout(activity);
        }
        getTencent().login(activity, "get_user_info", loginListener);
        logEvent("quick login by qq", "start");
        // loginParams is shared with the base class and is sent to RDM by onLoginFailed.
        super.loginParams.put("do_login_type", "quick");
    }

    /**
     * 用qq的ower id 和 access token 换取 起点的 yw guid 和 yw key
     * @param qqToken qq的access token
     * @param qqOpenID qq的open id
     */
    private void loginWithQqToken(String qqToken, String qqOpenID) {
        logEvent("quick login by qq", "start exchangeYWKey");
        // Every failure branch below, including a null body, a non-zero code or a missing data
        // object, reports result code -3.
        YWLogin.qqConnectSdkLogin(qqToken, qqOpenID, new LoginLogCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            final String ywGuid = data.optString("ywGuid");
                            final String ywKey = data.optString("ywKey");
                            logEvent("quick login by qq", "exchangeYWKey ok");
                            // Binds to the Looper of the thread delivering this callback, so the
                            // state writes posted below run back on that thread after the DB task
                            // has run on the scheduler.
                            final Handler handler = new Handler();
                            ReaderDBTask task = new ReaderDBTask() {
                                @Override
                                public void run() {
                                    super.run();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // The login type and key are written before
                                            // refreshLoginState, because isLoggedIn needs type 1
                                            // and a non-empty key.
                                            LoginDefine.setLoginType(context, 1);
                                            LoginDefine.setYwGuid(context, ywGuid);
                                            LoginDefine.setYwKey(context, ywKey);
                                            refreshLoginState();
                                            onLoginSuccess(1,false,true);
                                        }
                                    });
                                }
                            };
                            TaskScheduler.getInstance().addTask(task);
                        } else {
                            onLoginFailed(1,-3,
                                    "登录失败，请重新登录",new Exception("yw login json data is null"));
                        }
                    } else {
                        onLoginFailed(1,-3,
                                "登录失败，请重新登录",new Exception("yw login code = "+code));
                    }
                } else {
                    onLoginFailed(1,-3,
                            "登录失败，请重新登录",new Exception("yw login jsonobject is null"));
                }
            }

            @Override
            public void onError(int code, String msg) {
                onLoginFailed(1, -3,
                        "登录失败，请重新登录",new Exception("yw login failed , code :"+code+" ,msg : "+msg));
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // If Tencent does not take the result for this listener, login fails at once; otherwise
        // the outcome arrives through loginListener.
        if (!Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)) {
            onLoginFailed(1, -3, "登录失败，请重试", new Exception("loginListener is null"));
        }
    }

    /**
     * Only starts the flow; the host must later forward its activity result to onActivityResult.
     */
    public void startLogin(Activity activity, Bundle bundle) {
        loginByQq(activity);
    }

    @Override
    public void onLoginSuccess(int loginType, boolean isAutoLogin, boolean needRefreshPage) {
        super.onLoginSuccess(loginType, isAutoLogin, needRefreshPage);
        logEvent("quick login by qq", "loginSuccess");
    }

    @Override
    public void onLoginFailed(int loginType, int resultCode, String resultMsg, Exception exception) {
        super.onLoginFailed(loginType, resultCode, resultMsg, exception);
        logEvent("quick login by qq", "loginFailed :login type =" + loginType + ", errCode =" + resultCode + ", errMsg=" + resultMsg + ", exception = " + exception.getMessage());
        // Each failure is reported as an unsuccessful event_login_by_qq action, together with the
        // current loginParams.
        RDM.onUserAction("event_login_by_qq", false, 0L, 0L, super.loginParams, true, false, this.context);
    }

    @Override
    public void onLogout(boolean jumpHome, String sc) {
        super.onLogout(jumpHome, sc);
        // Clears the stored QQ token, open id and pay token after the base logout.
        LoginDefine.setQQAccessToken(this.context, "");
        LoginDefine.setQQOpenId(this.context, "");
        LoginDefine.setQQPayToken(this.context, "");
        logEvent("quick login by qq", "logout");
    }

    @Override
    public boolean isLoggedIn() {
        // For example, type 1 with an empty yw key gives false.
        return LoginDefine.getLoginType(this.context) == 1
                && LoginDefine.getYwKey(this.context).length() > 0;
    }

    @Override
    protected LoginUser createDelegate() {
        return new ChannelLoginInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 检查qq登陆态是否有效
     */
    public void autoCheckLogin(boolean isFromTokenInvalid) {
        // When called because the token became invalid, the local state is cleared before the
        // server check.
        if (isFromTokenInvalid) {
            clearLoginState();
        }
        LoginLogCallback callback = new LoginLogCallback(){
            @Override
            public void onAutoCheckLoginStatus(int code, String msg, JSONObject jsonObject) {
                boolean valid = false;
                // The check is valid only when code is 0 and a data object is present; the new
                // guid and key then replace the stored ones. In every other case notifyAutoCheck
                // gets false.
                if (jsonObject != null && jsonObject.optInt("code", -1) == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        valid = true;
                        final String ywGuid = data.optString("ywGuid");
                        final String ywKey = data.optString("ywKey");
                        LoginDefine.setLoginType(context, 1);
                        LoginDefine.setYwGuid(context, ywGuid);
                        LoginDefine.setYwKey(context, ywKey);
                    }
                }
                notifyAutoCheck(valid);
            }
        };
        // The stored guid is parsed as a long; empty or non-numeric text throws, the error is
        // caught and logged, and no callback follows.
        String ywGuid = LoginDefine.getYwGuid(this.context);
        String ywKey = LoginDefine.getYwKey(this.context);
        try {
            YWLogin.autoCheckLoginStatus(Long.parseLong(ywGuid), ywKey, callback);
        } catch (Throwable e) {
            logEvent("quick login by qq","autoCheckLoginStatus exception " + e.getMessage());
            Logger.w("QQLoginHelper", e.getMessage());
        }
    }

    /**
     * Receives the QQ Connect outcome and turns every error or cancel into onLoginFailed with code
     * -3.
     */
    private class OpenConnectListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            logEvent("quick login by qq","openconnect login complete");
            // A null or empty response is turned into a UiError so it takes the same failure path
            // as SDK errors.
            if (response == null) {
                onError(new UiError(-1, "onpenconnect onComplete response is null", null));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.length() == 0) {
                onError(new UiError(-1, "onpenconnect onComplete response length is 0", null));
                return;
            }
            handleToken((JSONObject) response);
        }

        protected void handleToken(JSONObject values) {
            String token = values.optString("access_token");
            String expires = values.optString("expires_in");
            String openId = values.optString("openid");
            String payToken = values.optString("pay_token");
            // The access token, expiry and open id must all be non-empty; pay_token is stored but
            // not required.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                // The token is set on the Tencent session and saved in LoginDefine before the yw
                // exchange starts.
                getTencent().setAccessToken(token, expires);
                getTencent().setOpenId(openId);
                LoginDefine.setQQAccessToken(context, token);
                LoginDefine.setQQOpenId(context, openId);
                LoginDefine.setQQPayToken(context, payToken);
                logEvent("quick login by qq","openconnect login ok, got Token");
                loginWithQqToken(token, openId);
            } else {
                String jsonText = null;
                // The JSON text is added to the error message; a failed toString leaves it null.
                try {
                    jsonText = values.toString();
                } catch (Throwable e) {
                }
				onError(new UiError(-1, "openconnect tokenerror," + jsonText, null));
            }
        }

        @Override
        public void onError(UiError uiError) {
            onLoginFailed(1, -3, "登录失败，请重新登录", new Exception("openconnect login error :"+uiError.errorMessage));
        }

        @Override
        public void onCancel() {
            // A cancel reports the same code -3 but a separate message.
            onLoginFailed(1, -3, "登录取消", new Exception("openconnect login cancel"));
        }
    }
}
