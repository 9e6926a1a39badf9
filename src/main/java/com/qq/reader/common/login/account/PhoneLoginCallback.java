/*
 * Handles the reply to a phone login user-info request. The JSON body is first checked against the
 * blacklist. The icon and nickname are then saved through LoginDefine, after which the helper
 * refreshes its login state and reports success. Every failure path (empty body, blacklist hit, a
 * thrown exception, network error) ends in onLoginFailed with loginType and a message for the
 * user.
 */
package com.qq.reader.common.login.account;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

public class PhoneLoginCallback implements ReaderTaskCallback {
	
	private int loginType;
	private int loginSource;
	private LoginHelper2 callback;
	
	public PhoneLoginCallback(int loginType,int loginSource,LoginHelper2 callback) {
		this.loginType = loginType;
		this.loginSource = loginSource;
		this.callback = callback;
	}
	
	@Override
	public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
			String result, long id) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if(LoginBlacklistChecker.checkBlackList(json)){
                	callback.onLoginFailed(loginType,loginSource,"登录失败，请重新登录",new Exception("phone login is blacklist"));
                	return;
                }
                
                LoginDefine.setUserIcon(ReaderApplication.getApplicationImp(), json.optString("icon"));
                
                String nick = json.optString("nick");
                // When nick is empty or only repeats the handler's user id, a fallback is built
                // from the user id: id 123456789 becomes the prefix plus 6789. Ids of four
                // characters or fewer are used unchanged, and a null id is stored as null.
                if (TextUtils.isEmpty(nick) || nick.equals(callback.getLoginHandler().getUserId())) {
                    nick = callback.getLoginHandler().getUserId();
                    if(nick != null && nick.length() > 4) {
                    	nick = "书友" + nick.substring(nick.length() - 4);
                    }
                }
                LoginDefine.setUserNick(ReaderApplication.getApplicationImp(), nick);
                callback.refreshLoginState();
                callback.onLoginSuccess(loginType,true,false);
            } catch (Exception e) {
            	// Any exception thrown in the try block lands here, even one from
            	// refreshLoginState or onLoginSuccess, and the original exception is not passed
            	// on.
            	callback.onLoginFailed(loginType,loginSource,"登录失败，请重新登录",new Exception("phone login json exception"));
            }
        } else {
        	callback.onLoginFailed(loginType,loginSource,"登录失败，请重新登录",new Exception("phone login getuserinfo null"));
        }
	}

	@Override
	public void onConnectionError(ReaderProtocolTask readerProtocolTask,
			Exception exception) {
		// Network errors report source -2 instead of loginSource and pass the original exception
		// through.
		callback.onLoginFailed(loginType,-2,"网络错误，请稍后重试",exception);
	}
	
}
