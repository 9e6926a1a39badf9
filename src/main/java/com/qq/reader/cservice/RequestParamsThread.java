/*
 * Builds the map of parameters sent with requests: the session id, login credentials that depend
 * on the login type, and device and client identifiers. buildParams fills the protected params
 * field, which subclasses or commonParams read afterward. commonParams creates an instance and
 * calls buildParams directly on the calling thread, without starting the thread.
 */
package com.qq.reader.cservice;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.utils.DisplayUtils;

import java.util.HashMap;

public class RequestParamsThread extends Thread {

    protected HashMap<String, String> params;
    private Context context;

    public RequestParamsThread() {
        context = ReaderApplication.getApplicationImp();
    }

    /**
     * 构建参数
     */
    protected void buildParams() {
        // A sid of "0" counts as no session and is sent as an empty string.
        String sid = "" + AppConfig.AppConfigGuidProvider.getSid();
        if (sid.equals("0"))
            sid = "";
        // Each call replaces the map, so parameters from an earlier build are not carried over.
        params = new HashMap<String, String>();
        params.put("text_type", "1");
        params.put("sid", sid);

        LoginUser user = LoginManager.getLoginUser();

        if (LoginManager.isLogin()) {
            // Type 2 has no break and falls through into type 1. It sends usid and also ywkey,
            // ywguid and ckey.
            switch (user.getLoginType()) {
            case 2:
                params.put("usid", LoginDefine.getYwKey(context));
                // 继续补充 ywkey 等参数
            case 1:
                String ywkey = user.getSessionKey(context);
                params.put("ywkey", ywkey);
                params.put("ywguid", user.getUserId());
                // ckey is derived from the same session key just sent as ywkey.
                params.put("ckey", AppConfig.AppConfigGuidProvider.getCKey(ywkey));
                break;

            // Types 10, 50 and 51 send the session key as usid and the user id as uid, with no
            // ywkey or ckey.
            case 10:
            case 50:
            case 51:
                params.put("usid", user.getSessionKey(context));
                params.put("uid", user.getUserId());
                break;
            // A logged-in user of any other type gets no credential parameters.
            default:
                break;
            }
        }

        params.put("qimei", AppConfig.AppConfigGuidProvider.getQimei(context));
        // These entries are added whether or not a user is logged in.
        params.put("nosid", "1");
        params.put("c_platform", "androidvip");
        params.put("c_version", "qqreadervip_1.0.0.0888_android");
        params.put("ua", AppConfig.AppConfigGuidProvider.getUa());
        params.put("channel", DisplayUtils.getChannel(context));
        params.put("loginType", LoginHelper2.getLoginTypeName(user.getLoginType())); // 登录方式
        params.put("safekey", AppConfig.AppConfigGuidProvider.getSafeKey(context));
    }

    /**
     * The parameters of the login and the device that every request carries, as buildParams makes
     * them.
     */
    public static HashMap<String, String> commonParams() {
        RequestParamsThread thread = new RequestParamsThread();
        thread.buildParams();
        return thread.params;
    }

}
