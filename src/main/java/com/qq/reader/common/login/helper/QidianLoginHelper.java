/*
 * Signs a user in with a Qidian account through the YW login screen and keeps the result as
 * app-wide login state of type 50. startYwLoginActivity opens the styled login screen.
 * saveQidianLogin takes the result intent and stores the guid and key, then requestUserInfo
 * fetches the profile. The profile is checked against the blacklist, then the icon and nick are
 * saved and success is reported. autoCheckLogin checks the stored guid and key with the server
 * again, and the singleton comes from a lazy holder class.
 */
package com.qq.reader.common.login.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.account.SessionLoginInfo;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.view.LoginLogCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.QidianUserInfoTask;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.ui.constans.LoginConstance;
import com.ixlefen.ywlogin.ui.helper.LoginHelper;

import org.json.JSONObject;

public class QidianLoginHelper extends LoginHelper2 {

    /**
     * The context is set before initDelegate, using the application's context.
     */
    private QidianLoginHelper() {
        context = ReaderApplication.getApplicationImp().getApplicationContext();
        initDelegate();
    }

    /**
     * The holder class is loaded on the first call, so the JVM's class initialization builds
     * exactly one instance.
     */
    public static QidianLoginHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected LoginUser createDelegate() {
        return new SessionLoginInfo();
    }

    @Override
    public int getLoginType() {
        // Type 50 matches the value written by saveQidianLogin and autoCheckLogin and checked by
        // isLoggedIn.
        return 50;
    }

    @Override
    public void refreshLoginState() {
        super.refreshLoginState();
    }

    @Override
    public boolean isLoggedIn() {
        return LoginDefine.getLoginType(this.context) == 50
                && LoginDefine.getYwKey(context).length() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The parameter named context is the Activity that receives the result with request code 4099;
     * saveQidianLogin reads the YWKEY and YWGUID extras from that result intent.
     */
    public void startYwLoginActivity(Activity context, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put("title_bg", "#3399ff");
        values.put("title_txt", "起点账号登录");
        values.put("title_txt_color", "#ffffff");

        values.put("login_btn_bg", "#3399ff");
        values.put("log_btn_txt", "登录");
        values.put("login_btn_txt_color", "#ffffff");

        LoginHelper.startYWLoginActivity(context, 4099,
                values);
    }

    //起点登录
    public void saveQidianLogin(Intent data) {
        if (data != null) {
            String token = data.getStringExtra(LoginConstance.YWKEY);
            // A missing guid extra defaults to 0, which is stored as the text "0".
            long guid = data.getLongExtra(LoginConstance.YWGUID, 0);
            LoginDefine.setLoginType(ReaderApplication.getApplicationImp(), 50);
            // The guid is stored both as the general yw guid and as the Qidian-specific guid;
            // onLogout clears only the Qidian one.
            LoginDefine.setYwGuid(ReaderApplication.getApplicationImp(), guid + "");
            LoginDefine.setYwKey(ReaderApplication.getApplicationImp(), token);
            LoginDefine.setQidianYwGuid(ReaderApplication.getApplicationImp(), guid + "");
            // Success is reported only after the user info request answers.
            getInstance().requestUserInfo();
        }

    }

    public void requestUserInfo() {
        ReaderTaskCallback callback = new ReaderTaskCallback(){
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long time) {
                // An empty response body fails with code -8.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // A blacklisted account fails before any profile data is stored or success
                        // is reported.
                        if (LoginBlacklistChecker.checkBlackList(jsonObject)) {
                            onLoginFailed(50,-8,"登录失败，请重新登录",new Exception("qidian login is blacklist"));
                            return;
                        }
                        if (jsonObject != null) {
                            LoginDefine.setUserIcon(ReaderApplication.getApplicationImp(),jsonObject.optString("icon"));
                            LoginDefine.setUserNick(ReaderApplication.getApplicationImp(),jsonObject.optString("nick"));
                            refreshLoginState();
                            // Success is reported with isAutoLogin true and needRefreshPage false.
                            QidianLoginHelper.getInstance().onLoginSuccess(50, true, false);
                        } else {
                            onLoginFailed(50, -8, "登录失败，请重新登录",new Exception("qidian login jsonobject == null"));
                        }
                    } catch (Exception e) {
                        // A parse error also maps to -8; the parse exception itself is not passed
                        // on.
                        onLoginFailed(50, -8, "登录失败，请重新登录",new Exception("qidian login json exception"));
                    }
                } else {
                    onLoginFailed(50, -8, "登录失败，请重新登录", new Exception("qidian login getuserinfo null"));
                }
            }

            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                // Network errors use code -2 and pass the original exception.
                onLoginFailed(50, -2, "网络错误，请稍后重试", ex);
            }
        };
        QidianUserInfoTask task = new QidianUserInfoTask(callback);
        task.setPriority(4);
        TaskScheduler.getInstance().addTask(task);

    }

    public String getYwGuid() {
        // Returns the Qidian-specific guid, not the general yw guid.
        return LoginDefine.getQidianYwGuid(this.context);
    }

    @Override
    public void onLogout(boolean jumpHome, String sc) {
        super.onLogout(jumpHome, sc);
        // Only the Qidian guid is cleared here, after the base logout has run.
        LoginDefine.setQidianYwGuid(this.context, null);
    }

    /**
     * 检查yw登陆态是否有效
     */
    public void autoCheckLogin(boolean isFromTokenInvalid) {
        // When the token became invalid, the local state is cleared before the server check.
        if (isFromTokenInvalid) {
            clearLoginState();
        }
        LoginLogCallback callback = new LoginLogCallback() {
            @Override
            public void onAutoCheckLoginStatus(int code, String msg,
                                               JSONObject jsonObject) {
                boolean valid = false;
                if (jsonObject != null && jsonObject.optInt("code", -1) == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        valid = true;
                        final String ywGuid = data.optString("ywGuid");
                        final String ywKey = data.optString("ywKey");
                        LoginDefine.setLoginType(context, 50);
                        LoginDefine.setYwGuid(context, ywGuid);
                        LoginDefine.setYwKey(context, ywKey);
                        // A valid answer also refreshes the Qidian-specific guid, keeping it equal
                        // to the general one.
                        LoginDefine.setQidianYwGuid(context,ywGuid);
                    }
                }
                notifyAutoCheck(valid);
            }
        };
        String ywGuid = LoginDefine.getYwGuid(this.context);
        String ywKey = LoginDefine
                .getYwKey(this.context);
        // The stored guid must be numeric text, since it is parsed to a long for the check.
        YWLogin.autoCheckLoginStatus(Long.parseLong(ywGuid), ywKey, callback);
    }

    private static class InstanceHolder {
        private static final QidianLoginHelper INSTANCE = new QidianLoginHelper();
    }
}
