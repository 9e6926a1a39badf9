/*
 * Holds the outcome of a login request. parse turns the server JSON into a result, and
 * saveToPreferences then stores the login type, guid and key through LoginDefine, but only when
 * the result succeeded. Success needs both code 0 and a data object. The account range checks
 * parse ywGuid as a long.
 */
package com.qq.reader.common.login.account;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginDefine;

import org.json.JSONObject;

/**
 * 登陆流程中的返回结果
 */
public class LoginResult {

    private int code = -1;
    private String message;
    private String ywGuid;
    private String ywKey;
    private String ywOpenId;

    private boolean success;

    /**
     * 从json中返回登录信息
     * @param jsonObject json对象
     * @return 登录结果
     */
    public static LoginResult parse(JSONObject jsonObject){
        LoginResult response = new LoginResult();
        if(jsonObject!=null){
            // A missing or non-numeric code falls back to -1, which keeps the result unsuccessful;
            // message is stored whatever the code is.
            int code = jsonObject.optInt("code",-1);
            response.setMessage(jsonObject.optString("message"));
            response.setCode(code);
            if(code == 0){//请求成功
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // If code is 0 but there is no data object, success stays false, so
                // saveToPreferences will write nothing.
                if(dataObj!=null){
                    response.success = true;
                    response.setYwGuid(dataObj.optString("ywGuid"));
                    response.setYwKey(dataObj.optString("ywKey"));
                    response.setYwOpenId(dataObj.optString("ywOpenId"));
                }
            }
        }
        return response;
    }

    /**
     * 保存登录信息
     * @param type 类型
     * @return 是否成功
     */
    public boolean saveToPreferences(int type){
        // Returns true only for a successful result; a failed result leaves every stored value
        // untouched.
        boolean result = false;
        Context cxt = ReaderApplication.getApplicationImp();
        if(isSuccess()){
            result = true;
            LoginDefine.setLoginType(cxt, type);
            LoginDefine.setYwGuid(cxt ,getYwGuid());
            LoginDefine.setYwKey(cxt, getYwKey());
            // The same guid is also recorded as the last login guid; ywOpenId is not written here.
            LoginDefine.setLastLoginGuid(cxt, getYwGuid());
        }
        return result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getYwGuid() {
        return ywGuid;
    }

    public void setYwGuid(String ywGuid) {
        this.ywGuid = ywGuid;
    }

    public String getYwKey() {
        return ywKey;
    }

    public void setYwKey(String ywKey) {
        this.ywKey = ywKey;
    }

    public void setYwOpenId(String ywOpenId) {
        this.ywOpenId = ywOpenId;
    }

    public boolean isSuccess(){
        return success;
    }

    public boolean isSpecialAccount(){
        // Both bounds are strict: 850000000000 matches but 800000000000 does not. parseLong throws
        // NumberFormatException when ywGuid is null or not numeric, for example after a failed
        // parse.
        return Long.parseLong(getYwGuid()) > 800000000000L && Long.parseLong(getYwGuid()) < 900000000000L;
    }

    public boolean isMobileAccount(){
        // Unlike isSpecialAccount, both bounds are inclusive, so 110000000000 and 130000000000
        // both match.
        return Long.parseLong(getYwGuid()) >= 110000000000L && Long.parseLong(getYwGuid()) <= 130000000000L;
    }
}
