/*
 * Stand-in for the QQ wtlogin SDK's result listener (oicq.wlogin_sdk.request.WtloginListener).
 */
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public abstract class WtloginListener {
    public void onQuickLogin(String uin, WtloginHelper.QuickLoginParam quickLoginParam, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String uin, long appId, long dstAppId, int result, long timestamp,
                                     WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }
}
