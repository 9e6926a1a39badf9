/*
 * Gives every callback of the login SDK's YWCallBack interface a default body that only writes an
 * info line to Logger under this class's tag. A subclass overrides just the events it reacts to,
 * and the remaining events still leave a trace in the log. Being abstract, the class is used only
 * through such a subclass; no method here returns data or changes state.
 */
package com.qq.reader.common.login.view;

import com.qq.reader.common.monitor.debug.Logger;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWTelecomLoginModel;
import com.ixlefen.ywlogin.model.YWTelecomPreLoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoginLogCallback implements YWCallBack {

    /**
     * The tag is taken from LoginLogCallback.class, so every line is tagged with this class's
     * simple name even when a subclass is the runtime type.
     */
    private final static String TAG = LoginLogCallback.class.getSimpleName();

    @Override
    public void onSendPhoneCode(String s) {
        Logger.i(TAG, "login onSendPhoneCode " + s);
    }

    @Override
    public void onSetting(YWLoginSettingModel ywLoginSettingModel) {
        Logger.i(TAG, "login onSetting " + ywLoginSettingModel);
    }

    @Override
    public void onPhoneCanAutoLogin() {
        Logger.i(TAG, "login onPhoneCanAutoLogin ");
    }

    @Override
    public void onPreLogin(YWTelecomPreLoginModel ywTelecomPreLoginModel) {
        Logger.i(TAG, "login onPreLogin " + ywTelecomPreLoginModel);
    }

    @Override
    public void onTelecomLogin(YWTelecomLoginModel ywTelecomLoginModel) {
        // Only the event name is logged; the model argument is not appended, unlike onPreLogin and
        // onSetting, which print their model through its toString().
        Logger.i(TAG, "login onTelecomLogin");
    }

    @Override
    public void onPhoneAutoLogin(YWLoginUserModel ywLoginUserModel) {
        Logger.i(TAG, "login onPhoneAutoLogin");
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        Logger.i(TAG, "login success");
    }

    @Override
    public void onError(int code, String msg) {
        Logger.i(TAG, "login onError " + code + " " + msg);
    }

    @Override
    public void onVerifyCodeLogin(String phoneCode, String verifyCode) {
        Logger.i(TAG, "login onVerifyCodeLogin");
    }

    @Override
    public void doValidate(ImgValidateInterface imgValidateInterface, String base64, String validateCode) {
        // The validation interface and both codes are ignored here, so nothing is validated unless
        // a subclass overrides this method.
        Logger.i(TAG, "login doValidate");

    }

    @Override
    public void onGetValidateCode(String base64, String validateCode, boolean isOpen) {
        Logger.i(TAG, "login onGetValidateCode " + isOpen);
    }

    @Override
    public void onCheckAccount(boolean isOpen) {
        Logger.i(TAG, "login onCheckAccount " + isOpen);
    }

    @Override
    public void onGetPhoneArea(JSONArray jsonArray) {
        Logger.i(TAG, "login onGetPhoneArea " + jsonArray);
    }

    @Override
    public void onReSendEmail(String phone) {
        Logger.i(TAG, "login onReSendEmail");
    }

    @Override
    public void onAutoCheckLoginStatus(int status, String accountId, JSONObject userModeJson) {
        Logger.i(TAG, "login onAutoCheckLoginStatus " + status);
    }
}
