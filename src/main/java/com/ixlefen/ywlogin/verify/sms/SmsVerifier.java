/*
 * Serves as the shared entry point for SMS verification. It opens the SMS code dialog and builds
 * the "sessionkey" and "code" parameters for YWLoginManager's request and submit calls. The dialog
 * calls back into requestSmsCode and submitSmsCode here using the same sessionKey.
 */
package com.ixlefen.ywlogin.verify.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.login.YWLoginManager;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

public class SmsVerifier {
	
	static SmsVerifier instance;
	
	public  static SmsVerifier getInstance(){
		if(instance == null){
			instance = new SmsVerifier();
		}
		
		return  instance;
	}
	
	/**
	 * With a null context, nothing is shown and the callback is never called. Otherwise, a cancel
	 * calls callback.onError without a null check, so callback must not be null.
	 */
	public void showSmsDialog(Context context,String sessionKey,String tips,final YWCallBack callback){
		if(context != null){
			SmsVerifyDialog dialog = new SmsVerifyDialog(context, R.style.slider_dialog, sessionKey, tips);
			dialog.setCallback(callback);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancel closes the dialog and reports 14002, the same code the close button
					// uses.
					dialog.dismiss();
					callback.onError(14002, "取消验证");
					
				}
			});
			// This later call wins, so a touch outside does not cancel. A back press or cancel()
			// still reaches the listener above.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	public void requestSmsCode(String sessionKey,YWCallBack callback){
		ContentValues params = new ContentValues();
		params.put("sessionkey", sessionKey);
		
		YWLoginManager manager = YWLoginManager.getInstance();
		manager.getSmsVerifyCode(params, callback);
	}
	
	public void submitSmsCode(String sessionKey,String code,YWCallBack callback,VerifyCallBackListener listener){
		ContentValues params = new ContentValues();
		params.put("sessionkey", sessionKey);
		params.put("code", code);
		
		YWLoginManager manager = YWLoginManager.getInstance();
		manager.submitSmsVerifyLogin(params, callback,listener);
	}
	
}
