/*
 * Gives an empty body to every YWCallBack method, so a subclass can override only the events it
 * cares about. Any event that is not overridden is silently dropped.
 */
package com.ixlefen.ywlogin.callbacks;

import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWTelecomLoginModel;
import com.ixlefen.ywlogin.model.YWTelecomPreLoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is not abstract, so it can be passed as-is wherever a callback is required but no
 * result needs handling.
 */
public class DefaultYWCallback implements YWCallBack {
    @Override
    public void onSuccess(JSONObject result) {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onCheckAccount(boolean isExist) {

    }

    @Override
    public void onSetting(YWLoginSettingModel info) {

    }

    /**
     * By default the supplied validator is ignored, so no image check runs unless a subclass
     * overrides this method and uses it.
     */
    @Override
    public void doValidate(ImgValidateInterface validate, String token, String url) {

    }

    /**
     * This is the only verify-code form the interface declares. Subclasses that add overloads
     * still receive calls here, where they are dropped by default.
     */
    @Override
    public void onVerifyCodeLogin(String url, String token) {

    }

    @Override
    public void onSendPhoneCode(String phone) {

    }

    /**
     * regData arrives as raw JSON, and nothing here reads it.
     */
    @Override
    public void onAutoCheckLoginStatus(int loginStatus, String token, org.json.JSONObject regData) {

    }

    @Override
    public void onPhoneAutoLogin(YWLoginUserModel model) {

    }

    @Override
    public void onPreLogin(YWTelecomPreLoginModel preLoginData) {

    }

    @Override
    public void onTelecomLogin(YWTelecomLoginModel tokenModel) {

    }

    @Override
    public void onPhoneCanAutoLogin() {

    }

    @Override
    public void onReSendEmail(String email) {

    }

    @Override
    public void onGetPhoneArea(JSONArray variants) {

    }

    @Override
    public void onGetValidateCode(String ykimgurl, String timeStamp, boolean originTip) {

    }


}
