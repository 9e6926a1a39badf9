package com.ixlefen.ywlogin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.login.ParamsSignCallback;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.login.YWLoginManager;

/**
 * 阅文账号工具类
 * 包括登录，账号管理等
 */
public class YWLogin {

	 /*** SDK版本号*/
    private static int SDK_VERSION = 130;
    /**
     * Shared theme colors for the login screens. They stay null until init or setThemeColorValues
     * supplies them.
     */
    public static ContentValues mColorValues;
    
    public static ContentValues getThemeColorValues(){
    	return mColorValues;
    }
    
    /**
     * Call this before init to keep your own colors, because init fills in defaults only while
     * this is still null.
     */
    public static void setThemeColorValues(ContentValues colorValues){
    	mColorValues = colorValues;
    }
    
	/**
	 * 初始化信息,请在程序启动时调用
	 * @param context
	 * @param defaultParams
	 * @param hostType
	 */
	public static void init(Context context, ContentValues defaultParams, HostType hostType)
	{
		// Defaults are installed only when no colors were set, so colors the caller supplied
		// survive a later init.
		if(mColorValues == null){
			mColorValues = new ContentValues();
			mColorValues.put("slideBarColor", "ff0000");// 滑动条的色值
			mColorValues.put("submitBtnBgColor", "#FF3955");// 按钮背景色
			mColorValues.put("submitBtnTextColor", "#FFFFFF");// 按钮文字颜色，默认白色
		}
		// The caller's ContentValues is changed in place. Missing auto, autotime and ticket get
		// defaults and existing values are kept, but sdkversion is always overwritten with
		// SDK_VERSION (130).
		if(defaultParams != null){
			// auto/autotime/ticket 未设置时填入默认值
			if(defaultParams.get("auto") == null)
				defaultParams.put("auto", "1");
			if(defaultParams.get("autotime") == null)
				defaultParams.put("autotime", "30");
			if(defaultParams.get("ticket") == null)
				defaultParams.put("ticket", "0");
			defaultParams.put("sdkversion", Integer.valueOf(SDK_VERSION));//SDK版本号
		}
		
		// The filled-in defaults are handed over first, then the host type sets the URLs, and the
		// settings fetch runs last.
		YWLoginManager.getInstance().setDefaultParameters(context, defaultParams);
		
		Urls.initURL(hostType);

		YWLoginManager.getInstance().fetchSettings();
	}

	/**
	 *自动检查验证状态
	 * @param timestamp
	 * @param ywGuid
	 * @param callBack
	 */
	public static void autoCheckLoginStatus(long timestamp, String ywGuid, YWCallBack callBack)
	{
		YWLoginManager.getInstance().autoCheckLoginStatus(timestamp, ywGuid, callBack);
	}

	/**
	 * 自动检查验证状态
	 * @param ywpublic
	 * @param qid
	 * @param version
	 * @param type
	 * @param grade
	 * @param callBack
	 */
	public static void autoCheckLoginStatus(long ywpublic, String qid, String version, int type, int grade, YWCallBack callBack)
	{
		YWLoginManager.getInstance().autoCheckLoginStatus(ywpublic, qid, version, type, grade, callBack);
	}

	/**
	 * 登出
	 * @param ywpublicid
	 * @param ywguid
	 * @param callBack
	 */
	public static void logout(long ywpublicid, String ywguid, YWCallBack callBack)
	{
		// Same as the four-argument form with a null accountType.
		logout(ywpublicid,ywguid,null, callBack);
	}

	public static void logout(long ywpublicid, String ywguid, String accountType, YWCallBack callBack)
	{
		YWLoginManager.getInstance().logout(ywpublicid, ywguid, accountType, callBack);
	}

	/**
	 * 验证帐号
	 * @param account 阅文帐号
	 * @param type
	 * @param callBack
	 */
	public static void checkAccount(String account, int type, YWCallBack callBack)
	{
		YWLoginManager.getInstance().checkAccount(account, type, callBack);
	}

	/**
	 * 用户账号密码登录
	 * @param context
	 * @param Uid
	 * @param pwd
	 * @param callBack
	 */
	public static void pwdLogin(Activity context, String Uid, String pwd, YWCallBack callBack)
	{
		YWLoginManager.getInstance().pwdLogin(context, Uid, pwd, callBack);
	}

	/**
	 * 图形验证码验证登录
	 * @param account
	 * @param pwd
	 * @param imageCode
	 * @param callBack
	 */
	public static void imageVerifyLogin(Context context ,String account, String pwd, String imageCode, String key, YWCallBack callBack)
	{
		YWLoginManager.getInstance().imageVerifyLogin(context, account, pwd, imageCode, key, callBack);
	}

	/**
	 * 发送手机短信校验码
	 * @param phoneNum
	 * @param type
	 * @param second
	 * @param callBack
	 */
	public static void sendPhoneCode(Context context, String phoneNum, int type, int second, YWCallBack callBack)
	{
		YWLoginManager.getInstance().sendPhoneCode(context, phoneNum, type, second, callBack);
	}

	public static void reSendEmail(String account, YWCallBack callBack)
	{
		YWLoginManager.getInstance().reSendEmail(account, callBack);
	}

	/**
	 * 游客登录
	 * @param idcard
	 * @param times
	 * @param callBack
	 */
	public static void visitorLogin(String idcard, int times, YWCallBack callBack)
	{
		YWLoginManager.getInstance().visitorLogin(idcard, times, callBack);
	}

	/**
	 * 手机号码短信验证登录
	 * @param phoneNum
	 * @param validCode
	 * @param callBack
	 */
	public static void phoneLogin(String phoneNum, String validCode, String idcard, YWCallBack callBack)
	{
		YWLoginManager.getInstance().phoneLogin(phoneNum, validCode, idcard, callBack);
	}
	/**
	 * QQ互联Sdk登录 获取YWGUID
	 * @param openId 用户登录qq互联后获取到的openid
	 * @param access_token 用户登录qq互联后获取到的access_token
	 * @param callBack;
	 */
	public static void qqConnectSdkLogin(String openId, String access_token, YWCallBack callBack)
	{
		YWLoginManager.getInstance().qqConnectSdkLogin(openId, access_token, callBack);
	}

	/**
	 * qq原生登录获取获取YWGUID
	 * @param openId 用户登录qq互联后获取到的openid
	 * @param access_token 用户登录qq互联后获取到的access_token
	 * @param expires_in 用户登录qq互联后获取到的expires_in
	 * @param callBack;
	 */
	public static void qqNativeLoginBySdk(String openId, String access_token, int expires_in, YWCallBack callBack)
	{
		YWLoginManager.getInstance().qqNativeLoginBySdk(openId, access_token, expires_in, callBack);
	}

	/**
	 * 微信连合登录
	 * @param openId
	 * @param access_token
	 * @param callBack
	 */
	public static void weixinLoginByCode(String openId, String access_token, DefaultYWCallback callBack)
	{
		YWLoginManager.getInstance().weixinLoginByCode(openId, access_token, callBack);
	}

	/**
	 * 手机自动登录
	 * @param mobilesocial
	 * @param token
	 * @param callBack
	 */
	public static void phoneAutoLogin(int mobilesocial, String token, DefaultYWCallback callBack)
	{
		YWLoginManager.getInstance().phoneAutoLogin(mobilesocial, token, callBack);
	}

	/**
	 * 手机当前是否能够自动登录。
	 * @param callBack
	 */
	public static void phoneCanAutoLogin(DefaultYWCallback callBack)
	{
		YWLoginManager.getInstance().phoneCanAutoLogin(callBack);
	}

	/**
	 *微信连合登录，SDK调用
	 * @param openId
	 * @param access_token
	 * @param callBack
	 */
	public static void weixinConnectionLoginBySdk(String openId, String access_token
			, YWCallBack callBack)
	{
		YWLoginManager.getInstance().weixinConnectionLoginBySdk(openId, access_token, callBack);
	}

	/**
	 * 获取单个验证码
	 * @param callBack
	 */
	public static void getValidateCode(YWCallBack callBack)
	{
		YWLoginManager.getInstance().getValidateCode(callBack);
	}

	/**
	 * 用户注册
	 * @param type
	 * @param context
	 * @param nickname
	 * @param pwd
	 * @param pwd2
	 * @param email
	 * @param phone
	 * @param code
	 * @param callBack
	 */
	public static void register(String type, int context, String nickname, String pwd
			, String pwd2, String email, String phone, String code, YWCallBack callBack)
	{
		YWLoginManager.getInstance().register(type, context, nickname, pwd, pwd2, email, phone, callBack);
	}

	/**
	 * 滑块验证码通过后登录
	 */
	public static void sliderVerifyLogin(Context context, ContentValues params, YWCallBack callBack)
	{
		YWLoginManager.getInstance().sliderVerifyLogin(context, params, callBack);
	}

	/**
	 * 获取所有地区
	 * @param callBack
	 */
	public static void getPhoneArea(YWCallBack callBack)
	{
		YWLoginManager.getInstance().getPhoneArea(callBack);
	}

	public static void setSimplified(boolean isSimplified)
	{
		YWLoginManager.getInstance().setSimplified(isSimplified);
	}
	
	/**
	 * 配置appId和appKey
	 */
	public static void config(Context appcontext,String appId, String appKey)
	{
		YWLoginManager.getInstance().config(appcontext,appId, appKey);
	}
	
	/**
	 * 设置客户端加密签名加密类
	 * 
	 * @param signCallback
	 */
	public static void setParamsSignCallback(ParamsSignCallback signCallback)
	{
		YWLoginManager.getInstance().setSignCallback(signCallback);
	}
	
	/**
	 * 弹出登录页面
	 * @param context
	 * @param requestCode
	 * @param loginLocation
	 * @param buttonLocation
	 */
	public static void webLogin(Activity context, int requestCode, int loginLocation, int buttonLocation)
	{   
		String url = getWebLoginUrl(requestCode,loginLocation,buttonLocation);
		url += YWLoginManager.getInstance().getPublicParms();
		Intent intent1 = new Intent();
		intent1.setClass(context, YWBrowserActivity.class);
		// The browser activity gets the full address, including the public parameters, under the
		// "Url" extra.
		intent1.putExtra("Url", url);
		// The result comes back to the caller's onActivityResult with request code 1000, not with
		// the requestCode argument.
		context.startActivityForResult(intent1, 1000);
	}
	
	/**
	 * requestCode picks the page: 0 is login, 1 is code login, 2 is account check, 3 is
	 * third-party login. Any other value returns null.
	 */
	public static String  getWebLoginUrl(int requestCode,int loginLocation, int buttonLocation)
	{
		String url = null;
		if(requestCode == 0){ 
			url = Urls.getLoginUrl(loginLocation, buttonLocation);
		}else if(requestCode == 1){
			url = Urls.getCodeLoginUrl(loginLocation, buttonLocation);
		}else if(requestCode == 2){
			url = Urls.getCheckAccountUrl(loginLocation, buttonLocation);
		}else if(requestCode == 3){
			url = Urls.getThirdPartyLoginUrl(loginLocation, buttonLocation);
		}
		return url;
	}
}
