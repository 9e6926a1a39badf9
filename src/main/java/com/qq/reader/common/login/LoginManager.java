/*
 * Central static entry point for login state, built around a stored login type (1, 2, 10, 50 or
 * 51, or -1 when logged out). getLoginState and getLoginHelper map that stored type to the
 * matching helper singleton. isLoggedIn instead asks every helper, whatever the stored type.
 * Logout clears the stored credentials, cancels the login alarm and then notifies the helper of
 * the previous type. Most methods synchronize on the class; the in-memory retry count and logout
 * flag are kept apart from the persisted state.
 */
package com.qq.reader.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.account.DefaultLoginState;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.helper.LocalLoginHelper;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.login.helper.LoginHelperType2;
import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.common.login.helper.QidianLoginHelper;
import com.qq.reader.common.login.helper.QQLoginHelper2;
import com.qq.reader.common.monitor.debug.Logger;

/**
 * 负责管理登陆流程，保存当前的登录状态信息
 */
public class LoginManager {
    
    /**
     * Holds the last value returned by getLoginState; each call overwrites it.
     */
    private static LoginUser loginState = null;
    
    /**
     * In-memory retry counter; shouldRetryLogin reports a retry only while it is above zero.
     */
    private static int retryCount = 0;
    
    /**
     * In-memory only, unlike the persisted logged-out flag that logoutWithMessage sets;
     * resetLoginState clears it.
     */
    private static boolean loggedOutFlag = false;
    
    public static synchronized void startLoginActivity(Activity activity, int loginType)
    {
        // from -1 marks a call that names no source screen.
        startLoginActivityFrom(activity,loginType,-1);
    }
    
    public static synchronized void startLoginActivityFrom(Activity activity,int loginType,int from)
    {
        Intent intent=new Intent();
        intent.setClass(activity, NewLoginActivity.class);
        intent.putExtra("login_from", from);
        intent.putExtra("display_login_type", loginType);
        // The result comes back to the calling activity under request code 4098.
        activity.startActivityForResult(intent, 4098);
    }
    
    public static synchronized void logout(int resId){
        logout(false, resId);
    }
    
    /**
     * resId -1 means no message; if the lookup of a given resource fails, the message is also
     * null.
     */
    public static synchronized void logout(boolean requestDone,int resId){
        String msg ;
        if(resId != -1){
            msg = null;
            try
            {
                msg = ReaderApplication.getApplicationImp().getResources().getString(resId);
            }
            catch (Exception e)
            {
                Logger.e("logout ResourcesID", e.toString());
            }
        }else{
            msg = null;
        }
        
        logoutWithMessage(requestDone,msg);
    }
    
    public static synchronized void logoutWithMessage(String msg)
    {
        logoutWithMessage(false, msg);
    }
    
    public static synchronized void logoutWithMessage(boolean requestDone, String msg)
    {
        // Must be read before the stored type is reset to -1, otherwise getLoginState would return
        // the default state and no helper would be notified.
        int lastLoginType = getLoginState().getLoginType();
        LoginDefine.setYwGuid(ReaderApplication.getApplicationImp(), "");
        LoginDefine.setLoginType(ReaderApplication.getApplicationImp(), -1); // 登陆类型
        LoginDefine.setUserInfo(ReaderApplication.getApplicationImp(), null);
        LoginDefine.setYwKey(ReaderApplication.getApplicationImp(), ""); // sessionKey
        //清除Token信息
        LoginDefine.setYwKey(ReaderApplication.getApplicationImp(), "");
        LoginDefine.setOpenId(ReaderApplication.getApplicationImp(), "");
        //记录下用户已经退出登的标志
        AppConfig.UserConfig.setLoginedOutFlag(ReaderApplication.getApplicationImp(), true);
        
        // 退出登录撤消定时检测登录的定时器
        LoginAlarmScheduler.cancelLoginAlarm(ReaderApplication.getApplicationImp());

        // Types with no helper, such as -1 when already logged out, clear the stored data without
        // calling any helper.
        switch (lastLoginType)
        {
            case 1:

                QQLoginHelper2.getInstance(ReaderApplication.getApplicationImp()).onLogout(requestDone, msg);
                break;
            case 2:

                LoginHelperType2.getInstance(ReaderApplication.getApplicationImp()).onLogout(requestDone,msg);
                break;
            case 10:

                LocalLoginHelper.getInstance(ReaderApplication.getApplicationImp()).onLogout(requestDone,msg);
                break;
            
            case 50:
                QidianLoginHelper.getInstance().onLogout(requestDone,msg);
                break;
            case 51:
                PhoneLoginHelper.getInstance().onLogout(requestDone,msg);
                break;
            default:
                break;
        }
    }
    
    public static synchronized boolean isLoggedIn()
    {
        boolean isLogin = false;
        // Stops at the first helper that reports a login; the local helper counts when it is
        // available.
        if (QQLoginHelper2.getInstance(ReaderApplication.getApplicationImp()).isLoggedIn()
                || LoginHelperType2.getInstance(ReaderApplication.getApplicationImp()).isLoggedIn()
                || LocalLoginHelper.getInstance(ReaderApplication.getApplicationImp()).isAvailable()||QidianLoginHelper.getInstance().isLoggedIn()||PhoneLoginHelper.getInstance().isLoggedIn())
        {
            isLogin = true;
        }
        return isLogin;
    }
    
    public static synchronized LoginUser getLoginState()
    {
    	
        // The stored type decides; -1 and unknown types each get a fresh DefaultLoginState.
        switch (LoginDefine.getLoginType(ReaderApplication.getApplicationImp()))
        {
            case -1:
                return loginState = new DefaultLoginState();
            case 1:
                return loginState = QQLoginHelper2.getInstance(ReaderApplication.getApplicationImp())
                        .getLoginHandler();
            case 2:
                return loginState = LoginHelperType2.getInstance(ReaderApplication.getApplicationImp())
                        .getLoginHandler();
            case 10:
                return loginState = LocalLoginHelper.getInstance(ReaderApplication.getApplicationImp())
                        .getLoginHandler();
            case 50:
                return loginState = QidianLoginHelper.getInstance().getLoginHandler();
            case 51:
                return loginState = PhoneLoginHelper.getInstance().getLoginHandler();
        }
        return loginState = new DefaultLoginState();
    }
    
    /**
     * Unsynchronized alias that delegates to the synchronized isLoggedIn.
     */
    public static boolean isLogin()
    {
        return isLoggedIn();
    }

    /**
     * getLoginUser, getLoginInfo and getUser are all aliases of getLoginState.
     */
    public static LoginUser getLoginUser()
    {
        return getLoginState();
    }

    public static LoginUser getLoginInfo()
    {
        return getLoginState();
    }

    public static LoginUser getUser()
    {
        return getLoginState();
    }

    /**
     * Returns null when logged out (-1) or when the stored type is unknown, so callers must check.
     */
    public static synchronized LoginHelper2 getLoginHelper()
    {
        switch (LoginDefine.getLoginType(ReaderApplication.getApplicationImp()))
        {
            case 1:
                return QQLoginHelper2.getInstance(ReaderApplication.getApplicationImp());
            case 2:
                return LoginHelperType2.getInstance(ReaderApplication.getApplicationImp());
            case 10:
                return LocalLoginHelper.getInstance(ReaderApplication.getApplicationImp());
            case 50:
                return QidianLoginHelper.getInstance();
            case 51:
                return PhoneLoginHelper.getInstance();
        }
        return null;
    }
    
    /**
     * Resumes only the helpers for types 1, 2 and 10; the type 50 and 51 helpers are not touched.
     */
    public static synchronized void resetHelpers(Context ctx)
    {
        QQLoginHelper2.getInstance(ctx).onResume();
        LoginHelperType2.getInstance(ctx).onResume();
        LocalLoginHelper.getInstance(ctx).onResume();
    }
    
    /**
     * 返回是否退出登陆标志
     *@return 是否退出登陆
     */
    public static boolean isLogoutFlagSet(){
        return loggedOutFlag;
    }
    
    /**
     * 是否需要重新尝试登陆
     * 
     *@return 是否需要
     */
    public static boolean shouldRetryLogin(){
        // For example, retryCount 2 with the flag clear gives true; once setLogoutFlag runs it
        // gives false until resetLoginState.
        return !isLogoutFlagSet() && retryCount > 0;
    }
    
    /**
     * 设置用户退出登陆标志
     */
    public static void setLogoutFlag(){
       loggedOutFlag = true;
    }

    
    /**
     * 增加重试次数
     */
    public static void incrementRetryCount(){
        retryCount++;
    }
    
    /**
     * 重置登陆重试次数
     */
    public static void resetRetryCount(){
        retryCount = 0;
    }
    
    /**
     * 重置登陆状态
     */
    public static void resetLoginState(){
        // Clears both the counter and the logout flag so that a later failure can trigger retries
        // again.
        resetRetryCount();
        loggedOutFlag = false;
    }
}
