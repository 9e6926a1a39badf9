/*
 * Declares every event a login and registration flow reports back to its caller. These cover
 * success and error, account checks, settings, phone, carrier and email steps, and image
 * validation.
 */
package com.ixlefen.ywlogin.login;

import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWTelecomLoginModel;
import com.ixlefen.ywlogin.model.YWTelecomPreLoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录、注册回调
 */
public interface YWCallBack {
    void onSuccess(JSONObject jsonObject);

    void onError(int errorCode, String errorMsg);

    void onCheckAccount(boolean isExist);

    void onSetting(YWLoginSettingModel info);

    /**
     * Hands over an ImgValidateInterface together with the image URL and key, so the implementer
     * can carry out the validation step.
     */
    void doValidate(ImgValidateInterface validate, String ykimgurl, String newkey);

    void onVerifyCodeLogin(String ykimgurl, String newkey);

    void onSendPhoneCode(String phone);

    /**
     * loginStatus is a plain int code whose values this interface does not define.
     */
    void onAutoCheckLoginStatus(int loginStatus, String token, JSONObject regData);

    void onPhoneAutoLogin(YWLoginUserModel yw_token);

    void onPreLogin(YWTelecomPreLoginModel preLoginData);

    void onTelecomLogin(YWTelecomLoginModel tokenModel);

    void onPhoneCanAutoLogin();

    void onReSendEmail(String email);

    void onGetPhoneArea(JSONArray jsonArray);

    /**
     * needCode is delivered alongside the image URL and key for the implementer to act on.
     */
    void onGetValidateCode(String ykimgurl, String newkey, boolean needCode);
}
