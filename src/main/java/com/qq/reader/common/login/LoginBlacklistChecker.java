/*
 * Logs the user out when a server JSON response carries a nonzero "codeX" while someone is logged
 * in. The logout message comes from "msgX", or a built-in default, and is passed to
 * LoginManager.logoutWithMessage. Returns whether that logout happened.
 */
package com.qq.reader.common.login;

import com.qq.reader.common.monitor.debug.Logger;

import org.json.JSONObject;

/**
 * 登录黑名单检测逻辑
 */
public class LoginBlacklistChecker {
    /**
     * 检查登录黑名单
     * @param jsonObject 检测的JSON对象
     * @return 是否因黑名单退出登录
     */
    public static boolean checkBlackList(JSONObject jsonObject) {
        boolean isBlackListed = false;
        if (jsonObject != null) {
            try {
                int codeX = jsonObject.optInt("codeX", 0);
                // The login check keeps later responses with a nonzero code from logging out again
                // once the user is already logged out.
                if (codeX != 0 && LoginManager.isLoggedIn()) {
                    Logger.d("BlackList", "codeX = " + codeX);
                    String msgX = jsonObject.optString("msgX", "\u767b\u5f55\u6001\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    LoginManager.logoutWithMessage(msgX);
                    isBlackListed = true;
                }
            } catch (Exception e) {
                Logger.d("BlackList", e.toString());
            }
        }
        return isBlackListed;
    }
}
