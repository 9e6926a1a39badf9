/*
 * Sends account, login, registration and verification requests to the server and keeps the shared
 * request parameters and saved auto-login state they need. Each public request method creates a
 * Handler on the calling thread and submits a task to ThreadPools.getPool(0). That task builds a
 * fresh parameter copy with getDefaultParameters, adds its own fields, posts through HttpManager
 * and gives the HttpResult, Handler and callback to a matching LoginResultDispatcher method. The
 * single instance from getInstance holds mDefaultParameters and mContext, so setDefaultParameters
 * should run before requests that sign with imei/qimei or read and write preferences. The operator
 * one-tap flow runs config first, then phoneCanAutoLogin, then phoneAutoLogin with the token the
 * operator returns.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.chinatelecom.account.api.a_2;
import cn.com.chinatelecom.account.api.b_2;
import cn.com.chinatelecom.account.api.c_2;
import cn.com.chinatelecom.account.api.d;

import com.ixlefen.ywlogin.SharedPrefsUtil;
import com.ixlefen.ywlogin.SignatureUtil;
import com.ixlefen.ywlogin.Urls;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWTelecomPreLoginModel;
import com.ixlefen.ywlogin.network.HttpManager;
import com.ixlefen.ywlogin.network.HttpResult;
import com.ixlefen.ywlogin.network.ThreadPools;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;
import com.ixlefen.ywlogin.verify.captcha.CaptchaVerifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * @description : sso登录类
 */

public class YWLoginManager {
    /**
     * Created lazily by getInstance; every request method, the saved preferences and the settings
     * all live on this one object.
     */
    private static YWLoginManager mInstance;
    /**
     * Filled asynchronously by fetchSettings and read by telecomLoginIsOpen; it stays null until a
     * settings response arrives.
     */
    private YWLoginSettingModel settings;
    /**
     * Shared base parameters for every request; getDefaultParameters adds signature, format and
     * similar fields to it on each call and hands out a copy, while getCommonParamaters returns it
     * directly.
     */
    public ContentValues mDefaultParameters = new ContentValues();
    private boolean isSimplified = true;
    /**
     * Set only through setDefaultParameters; the preference helpers pass it to SharedPrefsUtil and
     * qqConnectSdkLogin passes it to the login dispatcher.
     */
    Context mContext;
    private ParamsSignCallback mSignCallback;
    private String mPhone;
    private int mType;


    public final static String REFERER = "http://android.app.example"; // Referer
    public final static String RETURN_URL = "http://www.app.example"; // 重定向地址
    /**
     * The two autoCheckLoginStatus methods report a refused renewal with the literal 50000, which
     * equals this value.
     */
    public final static int ERROR_CODE_AUTO_LOGIN_LESS_TIME = 50000; // 自动登录时间不足;
    /**
     * Matches the literal 50001 the autoCheckLoginStatus methods report when no auto-login session
     * key is stored.
     */
    public final static int ERROR_CODE_AUTO_LOGIN_ALK_NULL = 50001; // 没有 AutoLoginSessionKey;
    public final static int ERROR_CODE_AUTO_LOGIN_ALK_AVAIABLE = 50002; // AutoLoginSessionKey 无效;

    /**
     * Preference key holding the last renewal time in milliseconds; both autoCheckLoginStatus
     * methods read it with a default of 0, and nothing in this class stores it.
     */
    public final static String LAST_AUTO_LOGIN_TIME = "LastAutoLoginTime";

    /**
     * 默认参数
     */
    private ContentValues getDefaultParameters(){
        // Holds the text to sign as imei|qimei|seconds; with imei "A", qimei "B" and time 1000 the
        // signed input is "A|B|1000".
        StringBuffer where = new StringBuffer();
        try {
            // String concatenation turns a missing imei into the text "null" instead of failing,
            // so signing still runs.
            String imei = mDefaultParameters.get("imei")+"";
            String qimei = mDefaultParameters.get("qimei")+"";
            // The timestamp is in whole seconds, the same unit getPublicParms, getSignature and
            // visitorLogin use.
            String time = System.currentTimeMillis()/1000+"";
            String signature = SignatureUtil.sign(where.append(imei).append("|").append(qimei).append("|").append(time).toString());
            // Uri.encode escapes the signature so characters such as '+', '/' or '=' in it can go
            // into a request body as plain text.
            signature = Uri.encode(signature);
            // These puts change the shared map itself, so later getCommonParamaters callers also
            // see the latest signature and fixed fields.
            mDefaultParameters.put("signature",signature);
            mDefaultParameters.put("returnurl", RETURN_URL);
            mDefaultParameters.put("format","json");
            mDefaultParameters.put("referer",REFERER);
            // The device name is added only when the device has a Bluetooth adapter; a null name
            // is stored as an empty string.
            if( BluetoothAdapter.getDefaultAdapter() != null ){
                String deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                mDefaultParameters.put("devicename",deviceName != null ? deviceName : "");
            }
        } catch (Exception e) {
            // Any failure is only printed; the copy is still returned with whatever fields were
            // set before the exception.
            e.printStackTrace();
        }
        // Returning a copy lets each request add its own fields without leaking them into the
        // shared map or into other concurrent requests.
        return new ContentValues(mDefaultParameters);
    }

    public static YWLoginManager getInstance(){
        if(mInstance == null){
            // Created on the first call; later calls return the same object and its state.
            mInstance = new YWLoginManager();
        }
        return mInstance;
    }

    /**
     * 配置参数
     * @param mContext context
     * @param defaultParameters defaultParameters
     */
    public void setDefaultParameters(Context mContext, ContentValues defaultParameters) {
        // The context is always replaced, even when defaultParameters is null.
        this.mContext = mContext;
        if(defaultParameters != null) {
            // The caller's object becomes the shared map itself, not a copy, so
            // getDefaultParameters later writes signature and related fields into it.
            mDefaultParameters = defaultParameters;
        }
    }

    /**
     * 获取默认参数
     */
    public ContentValues getCommonParamaters(){
        // Returns the live shared map, so changes made through it affect every later request.
        return this.mDefaultParameters;
    }


    /**
     * 上传验证结果
     * @param parameter 验证码参数
     */
    public void submitSmsVerifyLogin(final ContentValues parameter,final YWCallBack ywCallBack,final VerifyCallBackListener listener){
        // Built on the calling thread before the task is submitted, so it stays tied to that
        // thread's Looper rather than to a pool thread; the no-argument Handler constructor
        // requires the caller to have one.
        final Handler h = new Handler();
        if(parameter == null){
            // A null parameter set is rejected on the calling thread through listener.onFail, and
            // no request is sent.
            if(listener!= null)
                listener.onFail();
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                // Caller entries are put after the defaults, so a caller key with the same name as
                // a default replaces it; null values are sent as empty strings and others via
                // toString.
                for(String key:parameter.keySet()){
                    cv.put(key,parameter.get(key)==null?"":parameter.get(key).toString());
                }
                HttpResult result = new HttpManager().post(Urls.getSmsVerifyLoginUrl(),cv);
                LoginResultDispatcher.handleVerifyResult(result,h,ywCallBack,listener);
            }
        });
    }

    /**
     * 登录接口
     * @param username 用户名
     * @param password 密码
     */
    public void pwdLogin(final Activity context,final String username,final String password,final YWCallBack ywCallBack){
        final Handler h = new Handler();
        // Empty or null credentials fail at once with -20001 on the calling thread and no request
        // is made.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            if(ywCallBack != null)
                ywCallBack.onError(-20001,"user name or password is empty");
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                try {
                    // Both credentials are percent-encoded as UTF-8 before being added; "a b"
                    // becomes "a+b".
                    cv.put("username", URLEncoder.encode(username,"utf-8"));
                    cv.put("password", URLEncoder.encode(password,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpResult result = new HttpManager().post(Urls.getPwdLoginUrl(),cv);
                // Unlike the other login calls, the raw username and password are passed to the
                // dispatcher along with the result.
                LoginResultDispatcher.handleLoginResult(context,username,password,result,h,ywCallBack);
            }
        });
    }

    /**
     * 手机登录接口
     * @param phoneKey 手机验证码 key
     * @param phoneCode 用户输入的手机验证码
     * @param phone 用户输入的手机号
     */
    public void phoneLogin(final String phoneKey,final String phoneCode, final String phone, final YWCallBack ywCallBack) {
        final Handler h = new Handler();
        // Only the key and code are checked here; the phone number is not validated before the
        // task runs.
        if(TextUtils.isEmpty(phoneKey) || TextUtils.isEmpty(phoneCode)){
            if(ywCallBack != null)
                ywCallBack.onError(-20001,"phone key or phone code is empty");
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                // phonekey and phonecode go in unchanged, while the phone number is URL-encoded.
                ContentValues cv = getDefaultParameters();
                cv.put("phonekey", phoneKey);
                cv.put("phonecode", phoneCode);
                try {
                    cv.put("phone", URLEncoder.encode(phone,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HttpResult result = new HttpManager().post(Urls.getPhoneLoginUrl(),cv);
                LoginResultDispatcher.handleResult(result,h,ywCallBack);
            }
        });
    }

    /**
     * 重新发送邮件
     * @param emailKey 用户的 emailkey
     */
    public void reSendEmail(final String emailKey, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                cv.put("emailkey", emailKey);
                HttpResult result = new HttpManager().post(Urls.getResendEmailUrl(),cv);
                LoginResultDispatcher.handleEmailResult(result,h,ywCallBack);
            }
        });
    }

    /**
     * 发送登录类验证码
     * @param phone     手机号
     * @param type 验证码类型
     */
    public void sendPhoneCode(final Context context,final String phone, final int type, final int needRegister, final YWCallBack ywCallBack){
       // First attempt: no session key, image code or slider signature, so those fields are left
       // out of the request.
       sendPhoneCode(context,phone, type, null, null, null,needRegister,ywCallBack);
    }

    /**
     * 发送登录类验证码，需要滑块验证时先弹出验证码再重新发送
     * @param phone     手机号
     * @param type 验证码类型
     * @param imgCodeSessionKey 图形验证码交互标记(图形验证码使用)
     * @param imgCode 图形验证码(图形验证码使用)
     * @param imgCodeSig 图形验证码验证凭证(滑块验证码使用)
     */
    private void sendPhoneCode(final Context context,final String phone, final int type, final String imgCodeSessionKey,final String imgCode,final String imgCodeSig,final int needRegister, final YWCallBack ywCallBack){
        // Also called again from the captcha listener with the values the server and captcha
        // returned, which makes each captcha round a new request.
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                cv.put("phone", phone);
                cv.put("type", type);
                // Each verification field is added only when non-empty, so a first attempt sends
                // just phone, type, needRegister and the defaults.
                if(!TextUtils.isEmpty(imgCodeSessionKey))
                    cv.put("sessionKey", imgCodeSessionKey);
                if(!TextUtils.isEmpty(imgCode))
                    cv.put("code", imgCode);
                if(!TextUtils.isEmpty(imgCodeSig))
                    cv.put("sig", imgCodeSig);
                cv.put("needRegister",needRegister);
                HttpResult result = new HttpManager().post(Urls.getSendPhoneCodeUrl(),cv);
                // When the HTTP call fails or the body has no JSON, control falls through to
                // handleResult at the end instead of this branch.
                if(result != null && result.isSuccess()){
                    JSONObject json = result.getJson();
                    if(json != null){
                        int code = json.optInt("code");
                        String msg = json.optString("message");
                        // A non-zero business code goes straight to the error path with the server
                        // message.
                        if(code != 0){
                            LoginResultDispatcher.handleError(code,msg,h,ywCallBack);
                            return;
                        }
                        JSONObject data = json.optJSONObject("data");
                        // nextAction 11 means a slider captcha must be passed before a code is
                        // sent; the server's imgSrc feeds the captcha and its sessionKey is kept
                        // for the retry.
                        if(data.optInt("nextAction") == 11){
                            final String imgSrc = data.optString("imgSrc");
                            final String sessionKey = data.optString("sessionKey");
                            CaptchaVerifier.getInstance().showCaptcha(context, imgSrc, new CaptchaVerifier.CaptchaListener() {
                                @Override
                                public void onCancel2() {
                                    // Cancelling the captcha reports -20013, and no further
                                    // request is made.
                                    LoginResultDispatcher.handleError(-20013,"取消滑块验证码",h,ywCallBack);
                                }

                                @Override
                                public void onVerified(String sig, String remark) {
                                    // The retry sends sessionKey from the first response, remark
                                    // as code and sig as sig; if the server asks for a captcha
                                    // again the cycle repeats.
                                    getInstance().sendPhoneCode(context,phone, type, sessionKey, remark, sig,needRegister, ywCallBack);
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    LoginResultDispatcher.handleError(errorCode,msg,h,ywCallBack);
                                }
                            });
                            return;
                        }
                        // A zero code without a captcha request goes to handleResponse, the normal
                        // success path.
                        LoginResultDispatcher.handleResponse(result,h,ywCallBack);
                        return;
                    }
                }
                LoginResultDispatcher.handleResult(result,h,ywCallBack);
            }
        });
    }



    /**
     * 获取图形验证码
     */
    public void getValidateCode(final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                // The image-code request carries only the default parameters.
                ContentValues cv = getDefaultParameters();
                HttpResult result = new HttpManager().post(Urls.getValidateCodeUrl(),cv);
                LoginResultDispatcher.handleValidateCode(result,h,ywCallBack);
            }
        });
    }

    /**
     * 带图形验证码登录
     * @param context context
     * @param username 用户名(手机邮箱)
     * @param password 密码
     * @param validateCodeKey 图形验证码 key
     * @param validateCode 图形验证码
     */
    public void imageVerifyLogin(final Context context, final String username, final String password, final String validateCodeKey,final String validateCode, final YWCallBack loginResultCallBack) {
        final Handler h = new Handler();
        // The image key, image code and context must all be present; username and password are not
        // checked, and the error text reused here names phone fields.
        if(TextUtils.isEmpty(validateCodeKey) || TextUtils.isEmpty(validateCode) || context == null){
            if(loginResultCallBack != null)
                loginResultCallBack.onError(-20001,"phone key or phone code is empty");
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                cv.put("sessionkey", validateCodeKey);
                cv.put("code", validateCode);
                // loginType 8 is sent with this request alongside the image session key and code.
                cv.put("loginType",8);
                try {
                    cv.put("username",URLEncoder.encode(username,"utf-8"));
                    cv.put("password",URLEncoder.encode(password,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HttpResult result = new HttpManager().post(Urls.getVerifyLoginUrl(),cv);
                // Empty strings stand in for the credentials passed to the dispatcher, unlike
                // pwdLogin which passes the real ones.
                LoginResultDispatcher.handleLoginResult(context,"","",result,h,loginResultCallBack);
            }
        });
    }

    /**
     * 检查账号状态
     * @param account 用户名
     * @param type 账号类型
     */
    public void checkAccount(final String account, final int type, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        if(TextUtils.isEmpty(account)){
            if(ywCallBack != null)
                ywCallBack.onError(-20001,"account is empty");
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                try {
                    // The account is URL-encoded; accounttype is sent as the integer given.
                    cv.put("account", URLEncoder.encode(account,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cv.put("accounttype", type);
                HttpResult result = new HttpManager().post(Urls.getAccountExistUrl(),cv);
                LoginResultDispatcher.handleCheckResult(result,h,ywCallBack);
            }
        });
    }

    /**
     * 注册
     * @param account 用户名
     * @param accountType 账号类型
     * @param password 密码
     * @param phoneCode 手机验证码
     * @param phoneKey 手机验证码key
     * @param sessionKey 图形验证码标记
     * @param verifyCode 图形验证码
     */
    public void register(final String account, final int accountType, final String password, final String phoneCode, final String phoneKey, final String sessionKey, final String verifyCode, final YWCallBack registerCallback){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                try {
                    cv.put("account",URLEncoder.encode(account,"utf-8"));
                    cv.put("password",URLEncoder.encode(password,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cv.put("accounttype",accountType);
                // Phone and image-code fields are added only when non-empty, so one register call
                // serves flows with or without them.
                if(!TextUtils.isEmpty(phoneKey)){
                    cv.put("phonekey",phoneKey);
                }
                if(!TextUtils.isEmpty(phoneCode)){
                    cv.put("phonecode",phoneCode);
                }
                // sessionkey is always put, even when null or empty, unlike the neighbouring
                // optional fields.
                cv.put("sessionkey",sessionKey);
                if(!TextUtils.isEmpty(verifyCode)){
                    cv.put("validatecode",verifyCode);
                }

                HttpResult result = new HttpManager().post(Urls.getRegisterUrl(),cv);
                LoginResultDispatcher.handleRegister(result,h,registerCallback);
            }
        });
    }

    /**
     * 检查用户是否可以自动登录
     */
    public void autoCheckLoginStatus(final long ywGuid,final String ywKey,final String key,final int keyType,final int type,final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the stored session key first; an empty or missing key fails with 50001
                    // before any time check.
                    String autoLoginSessionKey = (String)getLoginData("YWLogin_AutoLoginSessionKey","");
                    // Defaults to 0 when never stored, which counts as no earlier renewal and
                    // allows the request.
                    long lastAutoLoginTime = (long) getLoginData(LAST_AUTO_LOGIN_TIME, (long)0);
                    long nowTime = System.currentTimeMillis();
                    // Elapsed milliseconds since the last renewal; a clock moved backwards makes
                    // this negative.
                    long offset = nowTime - lastAutoLoginTime;
                    Log.d("YWLoginSDK", "lastAutoLoginTime :" + String.valueOf(lastAutoLoginTime) + " ;autoLoginSessionKey empty :" + TextUtils.isEmpty(autoLoginSessionKey));
                    if(TextUtils.isEmpty(autoLoginSessionKey)) {
                        LoginResultDispatcher.handleAutoLoginError(50001, "AutoLoginSessionKey 为空", h, ywCallBack);
                        return;
                    }
                    // 续期间隔：type 0 为一天，type 1 为两小时，其余不限制
                    long offsetBySep = 0;

                    boolean allowGet = false;
                    String errorMsg = "";
                    int errorCode = 50000;
                    // A stored time of 0 or less skips the interval check.
                    if (lastAutoLoginTime <= 0) {
                        allowGet = true;
                        errorCode = 50000;
                    } else {
                        // type 0 needs 86,400,000 ms and type 1 needs 7,200,000 ms; any other type
                        // keeps 0, so any non-negative offset passes.
                        if (type == 0) {
                            offsetBySep = 24*3600*1000;
                        }else if(type == 1){
                            offsetBySep = 2*3600*1000;
                        }
                        // Example with type 1: last renewal at 1,000,000 and now 5,000,000 gives
                        // offset 4,000,000, below 7,200,000, so the call is refused with the
                        // two-hour message.
                        if(offset >= offsetBySep) {
                            allowGet = true;
                            errorCode = 50000;
                        } else if(type == 0){
                            allowGet = false;
                            errorMsg = "离上次续期时间不足一天，无法续期";
                            errorCode = 50000;
                        }else if(type == 1){
                            allowGet = false;
                            errorMsg = "离上次续期时间不足两小时，无法续期";
                            errorCode = 50000;

                        }
                    }

                    // For a type other than 0 or 1 with a negative offset, neither message branch
                    // runs, so the error goes out with code 50000 and an empty message.
                    if(!allowGet) {
                        LoginResultDispatcher.handleAutoLoginError(errorCode, errorMsg, h, ywCallBack);
                        return;
                    }
                    if(allowGet){
                        ContentValues cv = getDefaultParameters();
                        try {
                            cv.put("ywguid",ywGuid);
                            cv.put("ywkey",ywKey);

                            // The stored session key is URL-encoded, while ywkey and key are sent
                            // as given.
                            cv.put("alk", URLEncoder.encode(autoLoginSessionKey,"utf-8"));
                            cv.put("key", key);
                            cv.put("keytype", keyType);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        HttpResult result = new HttpManager().post(Urls.getAutoCheckLoginUrl(),cv);
                        LoginResultDispatcher.handleAutoLogin(ywGuid,ywKey,result,h,ywCallBack);
                    }
                } catch (Exception e) {
                    // Any exception in this task is only printed, so the callback receives no call
                    // at all.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same renewal check with a fixed one-day interval, but the time is checked before the stored
     * key, and the request omits key and keytype and uses getCheckLoginUrl.
     */
    public void autoCheckLoginStatus(final long ywGuid,final String ywKey,final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String autoLoginSessionKey = (String)getLoginData("YWLogin_AutoLoginSessionKey","");
                    long lastAutoLoginTime = (long) getLoginData(LAST_AUTO_LOGIN_TIME, (long)0);
                    long nowTime = System.currentTimeMillis();
                    long offset = nowTime - lastAutoLoginTime;
                    // 24 * 3600 * 1000 is 86,400,000 ms; the product fits in an int, so it widens
                    // to long without overflow.
                    long offsetBySep = 24*3600*1000;

                    boolean allowGet = false;
                    String errorMsg = "";
                    int errorCode = 50000;
                    if (lastAutoLoginTime <= 0) {
                        allowGet = true;
                        errorCode = 50000;
                    } else {
                        if(offset >= offsetBySep) {
                            allowGet = true;
                            errorCode = 50000;
                        } else {
                            allowGet = false;
                            errorMsg = "离上次续期时间不足一天，无法续期";
                            errorCode = 50000;
                        }
                    }

                    // A refusal here reports 50000 even when no session key is stored, because the
                    // key is only checked afterwards.
                    if(!allowGet) {
                        LoginResultDispatcher.handleAutoLoginError(errorCode, errorMsg, h, ywCallBack);
                        return;
                    }

                    if(TextUtils.isEmpty(autoLoginSessionKey)) {
                        LoginResultDispatcher.handleAutoLoginError(50001, "AutoLoginSessionKey 为空", h, ywCallBack);
                        return;
                    }
                    if(allowGet){
                        ContentValues cv = getDefaultParameters();
                        try {
                            cv.put("ywguid",ywGuid);
                            cv.put("ywkey",ywKey);
                            cv.put("alk", URLEncoder.encode(autoLoginSessionKey,"utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        HttpResult result = new HttpManager().post(Urls.getCheckLoginUrl(),cv);
                        LoginResultDispatcher.handleAutoLogin(ywGuid,ywKey,result,h,ywCallBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注销
     * @param ywGuid 用户id
     * @param ywKey 用户key
     * @param alk alk
     */
    public void logout(final long ywGuid,final String ywKey,final String alk, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                cv.put("ywguid", ywGuid);
                cv.put("ywkey", ywKey);
                // Unlike the auto-login calls, alk is sent as given, without URL encoding.
                if(alk != null && !alk.isEmpty()) {
                    // 只有 alk 不为空才会传递
                    cv.put("alk", alk);
                }
                HttpResult result =  new HttpManager().post(Urls.getLogoutUrl(), cv);
                LoginResultDispatcher.handleLogout(result,h,ywCallBack);
            }
        });
    }

    /**
     * 生成参数
     */

    public String getPublicParms(){
        // Stays empty and is returned as "" if anything below throws, since it is only assigned
        // after every value has been built.
        String params = "";
        try {
            String imei = mDefaultParameters.get("imei")+"";
            String qimei = mDefaultParameters.get("qimei")+"";
            String ret_url = RETURN_URL;
            String time = System.currentTimeMillis() / 1000 + "";
            // Same imei|qimei|seconds signing scheme as getDefaultParameters, computed here
            // without storing the result in the shared map.
            String signature = SignatureUtil.sign(new StringBuffer().append(imei).append("|")
                    .append(qimei).append("|").append(time).toString());
            signature = Uri.encode(signature);
            // source is encoded and becomes "" when absent, but appid, areaid and sdkversion go
            // through concatenation and become the text "null" when absent.
            String source = URLEncoder.encode(mDefaultParameters.get("source") == null?"":mDefaultParameters.get("source").toString(),"utf-8");
            ret_url = URLEncoder.encode(ret_url, "utf-8");
            String appid = mDefaultParameters.get("appid")+"";
            String areaid = mDefaultParameters.get("areaid")+"";
            String version = mDefaultParameters.get("sdkversion")+"";
            // The string starts with '&' so it can be appended to a URL that already has a query;
            // ticket is appended raw, as "null" if missing.
            params = "&appid=" + appid + "&areaid=" + areaid + "&source=" + source + "&signature=" + signature + "&version=" + version
                    + "&returnurl=" + ret_url + "&format=json&ticket=" + mDefaultParameters.get("ticket");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取配置信息
     */
    public void getSettings(final DefaultYWCallback settingsCallback){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                HttpResult result = new HttpManager().post(Urls.getSettingsUrl(),cv);
                // The result goes to the settings handler, which gives settings through the
                // callback; fetchSettings uses this to fill the settings field.
                LoginResultDispatcher.handleSettings(result,h,settingsCallback);
            }
        });
    }

    /**
     * 获取地区接口
     */
    public void getPhoneArea(final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                // The area list is fetched with a GET and no default parameters or signature.
                HttpResult result = new HttpManager().get(Urls.getPhoneAreaUrl());
                LoginResultDispatcher.handlePhoneArea(result,h,ywCallBack);
            }
        });
    }

    /**
     * qq互联sdk登录
     * @param accessToken 互联 sdk 登录得到的 qq token
     * @param openId 互联 sdk 登录得到的 openId
     */
    public void qqConnectSdkLogin(final String accessToken,final String openId, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                cv.put("accesstoken",accessToken);
                cv.put("openid",openId);
                HttpResult result = new HttpManager().post(Urls.getQQConnectLoginUrl(),cv);
                // Uses the context stored by setDefaultParameters, so it is null if that was never
                // called; empty credentials go to the dispatcher.
                LoginResultDispatcher.handleLoginResult(mContext == null ? null:mContext,"","",result,h,ywCallBack);
            }
        });
    }


    /**
     * 第三方微信普通登录
     * @param code 微信 code
     * @param state 微信 state
     */
    public void weixinLoginByCode(final String code,final String state, final DefaultYWCallback payShareInfoCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                // The code and state are sent unchanged to the code-login URL.
                cv.put("code", code);
                cv.put("state", state);
                HttpResult result = new HttpManager().post(Urls.getWeixinCodeLoginUrl(),cv);
                LoginResultDispatcher.handleResult(result,h,payShareInfoCallBack);
            }
        });
    }

    /**
     * 微信 sdk 登录
     * @param token sdk 的token
     * @param openId openId
     */
    public void weixinConnectionLoginBySdk(final String token, final String openId, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                // token and openid are sent unchanged; the result takes the generic handleResult
                // path.
                cv.put("token", token);
                cv.put("openid", openId);
                HttpResult result = new HttpManager().post(Urls.getWeixinLoginUrl(),cv);
                LoginResultDispatcher.handleResult(result,h,ywCallBack);
            }
        });
    }


    /**
     * qq native 登录sdk 登录
     */
    public void qqNativeLoginBySdk(final String skey, final String uin, final int keyType, final YWCallBack ywCallBack) {
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                cv.put("skey", skey);
                cv.put("uin", uin);
                // keyType is converted to a String here, whereas other methods store integer
                // fields as integers.
                cv.put("keytype", String.valueOf(keyType));
                HttpResult result = new HttpManager().post(Urls.getQQNativeLoginUrl(),cv);
                LoginResultDispatcher.handleResult(result,h,ywCallBack);
            }
        });
    }


    /**
     * 游客登录
     * @param uuid 游客唯一标识
     */
    public void visitorLogin(final String uuid,final int type, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = getDefaultParameters();
                    StringBuilder builder = new StringBuilder();
                    // The uuid field carries a signature of uuid|imei|seconds rather than the raw
                    // uuid; an empty uuid signs "|imei|seconds", and a missing imei appears as
                    // "null".
                    String signString = !TextUtils.isEmpty(uuid) ? SignatureUtil.sign(builder.append(uuid).append("|").append(mDefaultParameters.get("imei")).append("|").append(System.currentTimeMillis()/1000+"").toString()):SignatureUtil.sign(builder.append("").append("|").append(mDefaultParameters.get("imei")).append("|").append(System.currentTimeMillis()/1000+"").toString());
                    // The signature is URL-encoded before being sent; type goes as its decimal
                    // text.
                    cv.put("uuid", URLEncoder.encode(signString,"utf-8"));
                    cv.put("type", ""+type);
                    HttpResult result = new HttpManager().post(Urls.getVisitorLoginUrl(),cv);
                    LoginResultDispatcher.handleResult(result,h,ywCallBack);
                } catch (Exception e) {
                    // Signing or encoding failures are only printed, so the callback is not
                    // called.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 保存数据到本地
     * @param key key
     * @param value value
     */
    public void saveLoginStatus(String key,Object value){
        // Writes through SharedPrefsUtil with the context from setDefaultParameters.
        SharedPrefsUtil.save(mContext,key,value);
    }

    /**
     * 从本地加载登录信息
     * @param key key
     * @param defaultValue value
     */
    public Object getLoginData(String key,Object defaultValue){
        // Passes the stored context, which is null until setDefaultParameters runs; the
        // autoCheckLoginStatus methods cast the result to String or long.
        return SharedPrefsUtil.load(mContext == null? null : mContext,key,defaultValue);
    }
    /**
     * Produces the same encoded imei|qimei|seconds signature that getDefaultParameters sends,
     * without changing the shared map.
     */
    public String getSignature() {
        String imei = mDefaultParameters.get("imei")+"";
        String qimei = mDefaultParameters.get("qimei")+"";
        String time = System.currentTimeMillis()/1000+"";
        StringBuffer where = new StringBuffer();
        String signature = SignatureUtil.sign(where.append(imei).append("|").append(qimei).append("|").append(time).toString());
        // The encoded value is assigned and returned in one step.
        return signature = Uri.encode(signature);
    }

    public String getREFERER() {
        return REFERER;
    }

    public String getReturnUrl() {
        return RETURN_URL;
    }
    /**
     * Only stored here; nothing in this class reads it except isSimplified.
     */
    public void setSimplified(boolean simplified) {
        isSimplified = simplified;
    }

    public boolean isSimplified() {
        return isSimplified;
    }
    /**
     * Parses the stored ticket as an int and returns 0 when there is no map or no ticket; text
     * that is not a number throws NumberFormatException.
     */
    public int getTicket() {
        if(mDefaultParameters != null && mDefaultParameters.get("ticket") != null) {
            return Integer.parseInt(mDefaultParameters.get("ticket").toString());
        }
        return 0;
    }

    /**
     * Only stored and returned here; no request in this class reads it.
     */
    public void setSignCallback(ParamsSignCallback callback) {
        this.mSignCallback = callback;
    }
    public ParamsSignCallback getSignCallback() {
        return this.mSignCallback;
    }

    //保存自动登录信息
    public void saveLoginStatus(JSONObject data){
        if (data != null){
            // optString gives "" and optLong gives 0 for missing fields, so a response without a
            // session key stores an empty key, which the auto-login checks then reject with 50001.
            String autoLoginSessionKey= data.optString("autoLoginSessionKey");
            long autoLoginExpiredTime= data.optLong("autoLoginExpiredTime");
            // These keys are the ones autoCheckLoginStatus reads back.
            saveLoginStatus("YWLogin_AutoLoginSessionKey",autoLoginSessionKey);
            saveLoginStatus("YWLogin_AutoLoginExpiredTime",autoLoginExpiredTime);
        }
    }

    /**
     * 发送国际验证码
     * @param params 请求参数
     */
    public void getSmsVerifyCode(final ContentValues params, final YWCallBack ywCallBack){
        final Handler h = new Handler();
        // A null parameter set fails at once with -20001; otherwise caller entries are merged over
        // the defaults as in submitSmsVerifyLogin.
        if(params == null){
            if(ywCallBack != null)
                ywCallBack.onError(-20001,"parameters is null");
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                for(String key:params.keySet()){
                    cv.put(key,params.get(key)==null?"":params.get(key).toString());
                }
                HttpResult result = new HttpManager().post(Urls.getSmsVerifyCodeUrl(),cv);
                LoginResultDispatcher.handleResult(result,h,ywCallBack);
            }
        });
    }

    /**
     * 滑块登录验证
     * @param context activity
     * @param params 滑块验证码参数
     */
    public void sliderVerifyLogin(final Context context,final ContentValues params,final YWCallBack verifyCallback){
        final Handler h = new Handler();
        // Both the context and parameters must be non-null; the merged request goes to the same
        // URL as imageVerifyLogin.
        if(params==null || context == null){
            if(verifyCallback != null)
                verifyCallback.onError(-20001,"context or paramters is null");
            return;
        }
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                for(String key:params.keySet()){
                    cv.put(key,params.get(key)==null?"":params.get(key).toString());
                }
                HttpResult result = new HttpManager().post(Urls.getVerifyLoginUrl(),cv);
                // Empty credentials go to the dispatcher, as in imageVerifyLogin.
                LoginResultDispatcher.handleLoginResult(context,"","",result,h,verifyCallback);
            }
        });
    }

    /*
     * 配置电信sdk参数
     */
    public void config(Context context, String appId, String appKey) {
        // Passes the app id and key with an object that forwards each of its three callbacks to
        // the matching android.util.Log level.
        a_2.a().a(context, appId, appKey, new d() {
            public void debug(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void info(String tag, String msg) {
                Log.i(tag, msg);
            }

            @Override
            public void warn(String tag, String msg, Throwable throwable) {
                Log.w(tag, msg, throwable);
            }
        });
    }

    /**
     * Asynchronous: settings stays null until the response arrives, so telecomLoginIsOpen treats
     * every operator as open until then.
     */
    public void fetchSettings() {
        getSettings(new DefaultYWCallback() {
            @Override
            public void onSetting(YWLoginSettingModel setting) {
                // Only the onSetting callback is overridden, so a failed settings request leaves
                // the previous value in place.
                settings = setting;
            }
        });
    }

    public void telecomPreLogin(final DefaultYWCallback callback) {
        final Handler h = new Handler();
        // The string the operator call returns through onResult goes to handleTelecomPreLogin with
        // the Handler made on the calling thread.
        a_2.a().a((b_2) null, new c_2() {
            @Override
            public void onResult(String s) {
                LoginResultDispatcher.handleTelecomPreLogin(s, h, callback);
            }
        });
    }


    public void telecomLogin(final String token, final DefaultYWCallback callback) {
        final Handler h = new Handler();
        // The given token is passed on with a null second argument, and the returned string goes
        // to handleTelecomLogin.
        a_2.a().a(token, null, new c_2() {
            @Override
            public void onResult(String s) {
                LoginResultDispatcher.handleTelecomLogin(s, h, callback);
            }
        });
    }

    /*
     * 判断对应运营商是否可以登录
     * @param operator 运营商类型
     */
    private boolean telecomLoginIsOpen(int operator) {
        // With no settings, or an empty operator list, every operator is allowed.
        if (settings == null || TextUtils.isEmpty(settings.operatorPhonelogin)) return true;
        // An operator is closed when its number appears in operatorPhonelogin; for example
        // operator 3 against "1,3" returns false.
        if (settings.operatorPhonelogin.contains("" + operator)) {
            return false;
        }
        return true;
    }

    /*
     * 判断是否可以用运营商一键登录
     */
    public void phoneCanAutoLogin(final DefaultYWCallback callback) {
        // Runs the pre-login step first and checks the operator it reports against the server
        // settings before reporting that one-tap login is possible.
        telecomPreLogin(new DefaultYWCallback() {
            @Override
            public void onPreLogin(YWTelecomPreLoginModel telecomModel) {
                // A null callback makes the check a no-op after pre-login succeeds.
                if (callback == null) return;
                if (!telecomLoginIsOpen(telecomModel.telecomType())) {
                    // -20013 is the same code sendPhoneCode uses for a cancelled captcha.
                    callback.onError(-20013, "服务器配置关闭此类型运营商一键登录能力");
                    return;
                }
                callback.onPhoneCanAutoLogin();
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) callback.onError(code,msg);
            }
        });
    }

    /*
     * 用运营商返回的 token 进行登录
     */
    public void phoneAutoLogin(final int sdktype,final String token, final DefaultYWCallback callback) {
        final Handler h = new Handler();
        ThreadPools.getPool(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = getDefaultParameters();
                // The caller's operator type is sent as phoneType, while the sdktype field is
                // always 3.
                cv.put("phoneType", sdktype);
                cv.put("sdktype", 3);
                cv.put("token", token);
                HttpResult result = new HttpManager().post(Urls.getPhoneAutoLoginUrl(),cv);
                // Uses handleDefaultResult, the path for DefaultYWCallback, unlike the YWCallBack
                // login methods.
                LoginResultDispatcher.handleDefaultResult(result,h,callback);
            }
        });
    }
}
