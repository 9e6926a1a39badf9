/*
 * Holds one process-wide Tencent client for QQ Connect login and turns its results into
 * IQQConnectLoginCallBack calls. init must run before login, because login uses mTencent without a
 * null check. login and the four-argument onActivityResultForData store the caller's callback in a
 * shared field. A single listener then receives the SDK result and reports success only when the
 * access token, expiry and openid are all present. The activity result data must reach
 * onActivityResultForData so the SDK can hand the result to that listener.
 */
package com.ixlefen.ywlogin.ui.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixlefen.ywlogin.ui.qqlogin.impl.IQQConnectLoginCallBack;

import org.json.JSONObject;

public class QQConnectLoginHelper {
    private IQQConnectLoginCallBack mCallBack;
    /**
     * Code sent to onError when the result is missing or lacks a required field; UiError codes are
     * passed on unchanged.
     */
    public static final int EMPTY_RESULT = 101;
    private Tencent mTencent;
    private QQConnectLoginHelper(){}

    public static QQConnectLoginHelper getInstance(){
        return InstanceHolder.sInstance;
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization creates it once.
     */
    private static class InstanceHolder{
        private static final QQConnectLoginHelper sInstance = new QQConnectLoginHelper();
    }

    public Tencent getTencent() {
        return mTencent;
    }

    public void init(String appId, Context mContext){
        mTencent = Tencent.createInstance(appId, mContext);
    }

    /**
     * Restores a saved session: token and expiry are set only when both are non-empty, and openid
     * only when it is non-empty; each init call replaces the previous client.
     */
    public void init(String appId, Context mContext, String accessToken, String expiresIn, String openId){
        mTencent = Tencent.createInstance(appId, mContext);
        if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn))
            mTencent.setAccessToken(accessToken, expiresIn);
        if(!TextUtils.isEmpty(openId))
            mTencent.setOpenId(openId);
    }

    /**
     * Shared by login and both result methods; it reads mCallBack when a result arrives, so the
     * callback stored most recently is the one that hears it.
     */
    private IUiListener mLoginLisenter = new IUiListener() {

        // A null or empty JSON result reports EMPTY_RESULT. Success needs all three fields
        // non-empty; otherwise EMPTY_RESULT is reported.
        @Override
        public void onComplete(Object o) {
            if (mCallBack != null) {
                if(o == null){
                    mCallBack.onError(EMPTY_RESULT, "返回为空");
                }else{
                    JSONObject json = (JSONObject) o;
                    if(json.length() == 0){
                        mCallBack.onError(EMPTY_RESULT, "返回为空");
                    }else {
                        String accessToken = json.optString("access_token");
                        String expiresIn = json.optString("expires_in");
                        // For example, a result holding access_token and expires_in but no openid
                        // fails this check and ends in EMPTY_RESULT.
                        String openId = json.optString("openid");
                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
                            mCallBack.onSuccess(accessToken, expiresIn, openId);
                        } else {
                            mCallBack.onError(EMPTY_RESULT, "返回为空");
                        }
                    }
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mCallBack != null) {
                // Any code other than EMPTY_RESULT seen by the callback comes from the SDK's
                // UiError here.
                mCallBack.onError(uiError.errorCode , uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (mCallBack != null) {
                mCallBack.onCancel();
            }
        }
    };

    public void login(Activity activity, IQQConnectLoginCallBack mCallBack) {
        this.mCallBack = mCallBack;
        // Requests the all scope; the outcome goes to mLoginLisenter.
        mTencent.login(activity, "all", mLoginLisenter);
    }

    /**
     * Keeps whichever callback the last login or result call stored.
     */
    public void onActivityResultForData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, mLoginLisenter);
    }

    public void onActivityResultForData(int requestCode, int resultCode, Intent data, IQQConnectLoginCallBack mCallBack) {
        this.mCallBack = mCallBack;
        Tencent.onActivityResultData(requestCode, resultCode, data, mLoginLisenter);
    }

}
