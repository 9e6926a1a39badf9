/*
 * Runs QQ quick login and password-free ticket refresh through one WtloginHelper and reports
 * results to a stored IQQLoginCallBack. sendLoginRequest and loginByQQ create the helper on first
 * use and give it a shared listener. sendLoginRequest starts quick login, and loginByQQ passes the
 * returned activity data to the helper. The listener reads the ticket for mMainSigMap and hands
 * it, or an error, to the callback. getStWithoutPasswd needs the helper to exist already, and each
 * entry point overwrites the single callback field, so only the latest caller hears later results.
 */
package com.ixlefen.ywlogin.ui.qqlogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixlefen.ywlogin.ui.qqlogin.impl.IQQLoginCallBack;
import com.ixlefen.ywlogin.ui.qqlogin.impl.IQQLoginPresent;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class QQLoginPresent implements IQQLoginPresent {
    public static final String TAG = "登录UI SDK";
    /**
     * Created once; later calls with another context keep the first helper.
     */
    private WtloginHelper mLoginHelper;

    private static final long mAppid = 1600000543;
    private static final long subAppid = 1;
    /**
     * Used both as the requested sigMap in getQuickLoginParam and as the map getTicketSig reads
     * from, so the request and the ticket lookup stay matched.
     */
    private static final int mMainSigMap = 4096;

    private IQQLoginCallBack mQQLoginCallBack;


    @Override
    public void sendLoginRequest(Activity activity, String uin, IQQLoginCallBack iQQLoginCallBack) {
        // onStart is sent before the helper exists, so the caller hears it even when quickLogin
        // then returns an error.
        if (iQQLoginCallBack != null) {
            iQQLoginCallBack.onStart();
        }
        this.mQQLoginCallBack = iQQLoginCallBack;
        createLoginHelper(activity);
        quickLogin(activity, uin);
    }

    @Override
    public void loginByQQ(Context context, Intent data, IQQLoginCallBack iQQLoginCallBack) {
        this.mQQLoginCallBack = iQQLoginCallBack;
        createLoginHelper(context);
        // Only a return of -1001 leaves the callback silent here; any other value, including 0, is
        // logged and reported with an empty message.
        int ret = mLoginHelper.onQuickLoginActivityResultData(getQuickLoginParam(), data);
        if (-1001 != ret) {
            Log.e(TAG, "onQuickLoginActivityResultData failed " + ret);
            if (mQQLoginCallBack != null) {
                mQQLoginCallBack.onError("", ret);
            }
        }
    }

    @Override
    public void getStWithoutPasswd(String uin, IQQLoginCallBack iQQLoginCallBack) {
        this.mQQLoginCallBack = iQQLoginCallBack;
        // mLoginHelper is created only by an earlier sendLoginRequest or loginByQQ; without it
        // the callback hears -9999, as for a failed init.
        if (mLoginHelper == null) {
            if (mQQLoginCallBack != null) {
                mQQLoginCallBack.onError("", -9999);
            }
            return;
        }
        // The quick-login parameters are reused for their sigMap and userSigInfo, so the refresh
        // asks for the ticket type that getTicketSig reads.
        WtloginHelper.QuickLoginParam param = getQuickLoginParam();
        mLoginHelper.SetListener(mWtloginListener);
        // mAppid is passed as both the source and the destination app id.
        mLoginHelper.GetStWithoutPasswd(
                uin,
                mAppid,
                mAppid,
                subAppid,
                param.sigMap,
                param.userSigInfo);
    }

    @Override
    public void onDestroy() {
        // Drops only the callback; the helper and its listener stay for later calls.
        mQQLoginCallBack = null;
    }

    private void createLoginHelper(Context activity) {
        if (mLoginHelper == null) {
            mLoginHelper = new WtloginHelper(activity);
            // Image type and listener are set only when the helper is first built.
            mLoginHelper.SetImgType(4);
            mLoginHelper.SetListener(mWtloginListener);
        }
    }

    /**
     * Does nothing when the helper is null; a return of 0 triggers no callback here.
     */
    private void quickLogin(Activity activity, String uin) {
        if (mLoginHelper != null) {
            int ret = mLoginHelper.quickLogin(activity, mAppid, subAppid, uin, null);
            // A non-zero return is logged and reported to the callback.
            if (ret != 0) {
                Log.e(TAG, "quickLogin failed ret:" + ret);
                if (mQQLoginCallBack != null) {
                    mQQLoginCallBack.onError("", ret);
                }
            }
        }
    }

    /**
     * Builds a new parameter object on each call, so the domain added below does not pile up
     * across calls.
     */
    private WtloginHelper.QuickLoginParam getQuickLoginParam() {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        param.appid = QQLoginPresent.mAppid;
        param.sigMap = QQLoginPresent.mMainSigMap;
        // 票据对应的域名
        param.userSigInfo._domains.add("books.example");
        return param;
    }

    private String getTicketSig(WUserSigInfo userSigInfo, String uin) {
        byte[] tickets = WtloginHelper.GetTicketSig(userSigInfo, QQLoginPresent.mMainSigMap);
        // The ticket bytes are decoded with the platform default charset.
        return new String(tickets);
    }

    private WtloginListener mWtloginListener = new WtloginListener() {
        // Written on each quick-login result and read only inside that same onQuickLogin call.
        String result_content;

        @Override
        public void onQuickLogin(String uin, WtloginHelper.QuickLoginParam quickLoginParam, int ret, ErrMsg errMsg) {
            WUserSigInfo userSigInfo = quickLoginParam.userSigInfo;
            // On failure the error callback runs and result_content is set to empty. The listener
            // then returns, so the caller gets a single onError call.
            if (ret != 0) {
                if (mQQLoginCallBack != null) {
                    mQQLoginCallBack.onError(errMsg.getMessage(), ret);
                }
                result_content = "";
                return;
            } else {
                result_content = getTicketSig(userSigInfo, uin);
            }
            // Success needs a non-empty ticket; an empty one is reported as -40003 with an empty
            // message.
            if (!TextUtils.isEmpty(result_content)) {
                if (mQQLoginCallBack != null) {
                    // Passes the uin held in the sig info, not the listener's uin argument.
                    mQQLoginCallBack.onSuccess(userSigInfo.uin, result_content);
                }
            } else {
                Log.e(TAG, "GetTicketSig is null" + ret);
                if (mQQLoginCallBack != null) {
                    mQQLoginCallBack.onError("", -40003);
                }
            }
        }

        @Override
        public void OnGetStWithoutPasswd(String uin, long appId, long dstAppId, int result, long timestamp, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
            String ticket;
            if (ret != 0) {
                String err_msg = "uin:" + uin
                        + " login failed, ret error code: " + ret;

                // When util.shouldKick accepts the code, the log text changes to say that the
                // stored tickets must be dropped and login started again; the callback gets errMsg
                // and ret in both cases.
                if (true == util.shouldKick(ret)) {
                    err_msg = "如果返回码经过上面这个即可判断为真，那么需要踢掉现有票据，跳转登录界面，重新发起登录";
                }
                Log.e("QQ 获取续期票据失败", err_msg);
                if (mQQLoginCallBack != null) {
                    mQQLoginCallBack.onError(errMsg.getMessage(), ret);
                }
                ticket = "";
                return;
            } else {
                ticket = getTicketSig(userSigInfo, uin);
            }
            // An empty ticket after a successful fetch is reported here with -40003.
            if (!TextUtils.isEmpty(ticket)) {
                if (mQQLoginCallBack != null) {
                    // As in onQuickLogin, success reports userSigInfo.uin with the decoded ticket.
                    mQQLoginCallBack.onSuccess(userSigInfo.uin, ticket);
                }
            } else {
                Log.e(TAG, "GetTicketSig is null" + ret);
                if (mQQLoginCallBack != null) {
                    mQQLoginCallBack.onError("获取票据失败", -40003);
                }
            }
        }

    };


}
