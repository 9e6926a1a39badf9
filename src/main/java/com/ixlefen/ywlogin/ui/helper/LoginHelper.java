/*
 * Static entry points for starting login: launching the login Activity, sending QQ login and token
 * requests through QQLoginHelper, and running the WeChat SDK flow. The WeChat methods share one
 * static IWXAPI created by registerToWX. Because of that, registerToWX must run before
 * isWXAppInstalled, startWXLogin or handleIntent. WeChat token refresh is handed to WXUtils.
 */
package com.ixlefen.ywlogin.ui.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.ixlefen.ywlogin.ui.qqlogin.QQLoginHelper;
import com.ixlefen.ywlogin.ui.qqlogin.impl.IQQLoginCallBack;
import com.ixlefen.ywlogin.ui.utils.ApplicationContext;
import com.ixlefen.ywlogin.ui.utils.WXUtils;
import com.ixlefen.ywlogin.ui.utils.YWLoginLog;

import java.util.Set;

/**
 * 各种登录入口的控制管理类
 */
public class LoginHelper {

	/**
	 * Shared WeChat API handle. It stays null until registerToWX runs and is never replaced
	 * afterwards.
	 */
	static IWXAPI mWxApi;

	/**
	 * 统一启动 {@link LoginActivity}方法
	 *
	 * @param activity    当前调用的activity
	 * @param requestCode 启动的请求码
	 */
	public static void startYWLoginActivity(Activity activity, int requestCode) {
		startYWLoginActivity(activity, requestCode, null);
	}

	/**
	 * 统一启动 {@link LoginActivity}方法
	 *
	 * @param activity      当前调用的activity
	 * @param requestCode   启动的请求码
	 * @param contentValues 以字符串形式放入intent的附加数据
	 */
	public static void startYWLoginActivity(Activity activity, int requestCode, ContentValues contentValues) {
		// A null or finishing caller, or one without an Application, is logged and no Activity
		// starts.
		if (activity == null || activity.isFinishing() || activity.getApplication() == null) {
			YWLoginLog.e("当前调用的activity 不能为空");
			return;
		}

		// Seeds ApplicationContext from the caller's Application only when none is set yet.
		if (ApplicationContext.getInstance() == null) {
			ApplicationContext.setApplicationContext(activity.getApplication());
		}
		Intent mIntent = new Intent(activity, LoginActivity.class);
		// The request code goes both into the extras and into startActivityForResult.
		mIntent.putExtra("requestCode", requestCode);
		if (contentValues != null) {
			Set<String> keySet = contentValues.keySet();
			for (String key : keySet) {
				// Every non-null value is sent in its toString form, so the launched Activity
				// reads all of these extras as strings. Keys with null values are dropped.
				if (contentValues.get(key) != null) {
					mIntent.putExtra(key, contentValues.get(key).toString());
				}

			}
		}
		activity.startActivityForResult(mIntent, requestCode);
	}

	/**
	 * 开始手Q登录
	 *
	 * @param activity        调用当前方法的 activity
	 * @param scope           授权信息
	 * @param qqLoginCallBack 手Q登录回调
	 */
	public static void startQQLogin(Activity activity, String scope, IQQLoginCallBack qqLoginCallBack) {
		QQLoginHelper.getInstance().sendLoginReqToQQ(activity, scope, qqLoginCallBack);
	}

	/**
	 * 获取手Q token
	 */
	public static void getQQStWithoutPasswd(String openid, IQQLoginCallBack qqLoginCallBack) {
		QQLoginHelper.getInstance().getStWithoutPasswd(openid, qqLoginCallBack);
	}


	/**
	 * 注册到微信
	 */
	public static void registerToWX(Context context, String appId) {
		// Only the first call creates and registers the API. Later calls, even with a different
		// appId, change nothing.
		if (mWxApi == null) {
			mWxApi = WXAPIFactory.createWXAPI(context, appId, false);
			mWxApi.registerApp(appId);
		}
	}

	/**
	 * 是否安装了微信app
	 */
	public static boolean isWXAppInstalled() {
		// Needs registerToWX to have run first, since mWxApi is only assigned there.
		return mWxApi.isWXAppInstalled();
	}

	/**
	 * 开始微信登录流程
	 */
	public static void startWXLogin() {
		// Sends an authorization request with fixed scope and state strings through the shared
		// API, which must already be registered.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "diandi_wx_login";
		mWxApi.sendReq(req);
	}

	/**
	 * 将activity收到的微信回调intent交给handler处理
	 */
	public static void handleIntent(Activity activity, IWXAPIEventHandler iwxapiEventHandler) {
		// Reads the intent the given Activity was started with and lets the WeChat SDK pass its
		// result to the handler.
		mWxApi.handleIntent(activity.getIntent(), iwxapiEventHandler);
	}

	/**
	 * 更新微信token
	 */
	public static String updateWxToken(String refreshToken, String appid) {
		return WXUtils.updateRefreshToken(refreshToken, appid);
	}
}
