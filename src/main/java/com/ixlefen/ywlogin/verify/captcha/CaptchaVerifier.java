/*
 * Shows a slider captcha on the main thread. On success, it puts the returned ticket and random
 * string into the caller's login parameters and starts the slider-verify login. An error or a
 * cancel reaches the login callback as an error with the cancel-login string. A cancel always
 * carries code -999, while an error carries the code taken from the captcha result. If the context
 * is null or is a finishing Activity, no dialog is shown and no listener method runs.
 */
package com.ixlefen.ywlogin.verify.captcha;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.YWCallBack;

import org.json.JSONObject;

public class CaptchaVerifier {
	
	static CaptchaVerifier instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public  static CaptchaVerifier getInstance(){
		if(instance == null){
			instance = new CaptchaVerifier();
		}
		
		return  instance;
	}
	
	/**
	 * 验证滑块验证码并登录
	 */
	public void verifyAndLogin(final Context mActivity, final String sessionKey,final ContentValues params,final YWCallBack callback) {

		showCaptcha(mActivity, sessionKey, new CaptchaListener() {
			
			@Override
			public void onVerified(String ticket, String randomStr) {
				// This mutates the caller's params in place and overwrites any earlier "sig" and
				// "code" entries before they are passed to the login.
				params.put("sig", ticket);
				params.put("code", randomStr);
				YWLogin.sliderVerifyLogin(mActivity, params, callback);
			}
			
			@Override
			public void onError(int code, String msg) {
				if(callback != null){
					callback.onError(code, mActivity.getString(R.string.ywlogin_quxiaodenglu));
				}
			}
			
			@Override
			public void onCancel2() {
				if(callback != null){
					// A cancel uses the fixed code -999 instead of a code from the captcha result.
					callback.onError(-999, mActivity.getString(R.string.ywlogin_quxiaodenglu));
				}
			}
		});
	}
	
	/**
	 * 展示腾讯验证码
	 */
	public void showCaptcha(final Context mActivity,final  String sessionKey,final CaptchaListener listener){
		
		// Posting to the main looper lets this be called from any thread, because the dialog is
		// created and shown only inside run().
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
		
				if (mActivity == null || (mActivity instanceof Activity && ((Activity)mActivity).isFinishing())) {
					return;
				}

				CaptchaVerifier.this.showCaptchaDialog(mActivity, sessionKey, listener);
			}
		});
	}
	
	/**
	 * 显示验证码对话框
	 */
	private void showCaptchaDialog(final Context mActivity,String sessionKey,final CaptchaListener listener){

		TCaptchaDialog captchaDialog = new TCaptchaDialog(mActivity, true
				, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						//验证取消
						if(listener != null){
							listener.onCancel2();
						}
					}

				}, "YOUR_TCAPTCHA_APP_ID",
				new TCaptchaVerifyListener() {

					@Override
					public void onVerifyCallback(JSONObject jsonObject) {
						//验证回调

						if(listener != null){

							// If "ret" is missing, it reads as -1, which falls to the last branch
							// and reports the cancel-login string.
							int ret = jsonObject.optInt("ret", -1);
							if (ret == 0) {
								//验证成功
								String ticket = jsonObject.optString("ticket");
								String randomStr = jsonObject.optString("randstr");
								listener.onVerified(ticket, randomStr);
							}else if(ret == -1001){
								// Only -1001 passes on the SDK's own "info" text, and every other
								// non-zero code gets the local string.
								listener.onError(ret, jsonObject.optString("info"));
							}else {
								listener.onError(ret, mActivity.getString(R.string.ywlogin_quxiaodenglu));
							}

						}
					}
				}, null);
		captchaDialog.show();
	}
	
	public static interface CaptchaListener {
		
		/**
		 * 验证取消
		 */
		void onCancel2();
		
		/**
		 * 验证结果
		 */
		void onVerified(String ticket,String randomStr);
		
		/**
		 * 验证错误
		 */
		void onError(int code,String info);
	}
	
}
