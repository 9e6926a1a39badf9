package com.qq.reader.common.login.helper;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.account.AccountManager;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginListener;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.push.PushManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the helpers of each login type: it keeps the user of that type, tells the screen that
 * waits for a login how it ended (setLoginListener), clears the stored login on logout and writes a
 * log of login events that the log upload takes along (userInfoFilePath).
 */
public abstract class LoginHelper2 {

    public static String userInfoFilePath = ReaderApplication.getApplicationImp().getFilesDir()
            + File.separator + "login_event.log";

    private static LoginListener sLoginListener;

    protected Context context;
    protected LoginUser loginUser;
    protected HashMap<String, String> loginParams = new HashMap<String, String>();

    public abstract boolean isLoggedIn();

    public abstract int getLoginType();

    protected abstract LoginUser createDelegate();

    /**
     * The screen that waits for the login under way; it is told once, then forgotten.
     */
    public static void setLoginListener(LoginListener listener) {
        sLoginListener = listener;
    }

    public static String getLoginTypeName(int loginType) {
        return String.valueOf(loginType);
    }

    protected void initDelegate() {
        loginUser = createDelegate();
    }

    public LoginUser getLoginHandler() {
        if (loginUser == null) {
            initDelegate();
        }
        return loginUser;
    }

    public boolean isAvailable() {
        return isLoggedIn();
    }

    /**
     * Whether the stored login can no longer be used, so that the reader is signed out.
     */
    public boolean isLogoutRequired() {
        return !isAvailable();
    }

    /**
     * Whether the check of the stored login is scheduled.
     */
    public boolean isAlarmSet() {
        return com.qq.reader.common.login.LoginAlarmScheduler.isLoginAlarmSet(context);
    }

    public void refreshLoginState() {
        initDelegate();
    }

    public void onResume() {
    }

    public void clearLoginState() {
        LoginDefine.setYwKey(context, "");
    }

    /**
     * A server check of the stored login ended; an invalid one is cleared.
     */
    public void notifyAutoCheck(boolean valid) {
        logEvent("auto check", "login type " + getLoginType() + " valid " + valid);
        if (!valid) {
            clearLoginState();
        }
    }

    public void onLoginStart() {
        logEvent("login", "start, login type " + getLoginType());
    }

    public void onLoginFinish(boolean notify) {
        logEvent("login", "finish, login type " + getLoginType());
        if (notify && isLoggedIn()) {
            notifyLoginSuccess(getLoginType());
        }
    }

    public void onLoginSuccess(int loginType, boolean isAutoLogin, boolean needRefreshPage) {
        logEvent("login", "success, login type " + loginType + (isAutoLogin ? " (auto)" : ""));
        AccountManager.getInstance().notifyAccountChanged();
        // push reaches the reader under the new account's alias
        PushManager.getPushClient().bindAlias(ReaderApplication.getApplicationImp());
        notifyLoginSuccess(loginType);
        ReaderApplication.getApplicationImp().sendBroadcast(new Intent("com.qq.reader.loginok").putExtra("loginSuccess", true));
    }

    public void onLoginFailed(int loginType, int resultCode, String resultMsg, Exception exception) {
        logEvent("login", "failed, login type " + loginType + ", code " + resultCode + ", " + resultMsg);
        LoginListener listener = sLoginListener;
        sLoginListener = null;
        if (listener != null) {
            listener.onLoginError(resultMsg, resultCode, loginType);
        }
    }

    private static void notifyLoginSuccess(int loginType) {
        LoginListener listener = sLoginListener;
        sLoginListener = null;
        if (listener != null) {
            listener.onLoginSuccess(loginType);
        }
    }

    /**
     * Forgets this type's user; with sendLogoutBroadcast the app shows detailMessage.
     */
    public void onLogout(boolean sendLogoutBroadcast, String detailMessage) {
        logEvent("logout", "login type " + getLoginType() + ", " + detailMessage);
        loginUser = null;
        AccountManager.getInstance().notifyAccountChanged();
        // the guest's alias again, so the account's pushes no longer come here
        PushManager.getPushClient().bindAlias(ReaderApplication.getApplicationImp());
        if (sendLogoutBroadcast) {
            Intent intent = new Intent(AppConfig.loginOutAction);
            intent.putExtra(AppConfig.loginOutMsgKey, detailMessage);
            context.sendBroadcast(intent);
        }
    }

    protected void logEvent(String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(userInfoFilePath, true);
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
