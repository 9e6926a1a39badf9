/*
 * Drives a phone-number login for type 51 through the YWLogin SDK and reports each outcome to a
 * caller-supplied Handler as a message code. A caller first runs sendPhoneCode, whose callback
 * stores the phone code that phoneLogin later sends with the user's check code. A successful login
 * is saved to preferences under type 51, and isLoggedIn then reads the stored type and key back.
 * checkLoginStatus revalidates the stored guid and key, and fetchUserInfo queues a user-info task.
 */
package com.qq.reader.common.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginResult;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.account.PhoneLoginCallback;
import com.qq.reader.common.login.account.PlatformLoginInfo;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.view.LoginLogCallback;
import com.qq.reader.common.login.view.PhoneLoginActivity;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.QidianUserInfoTask;
import android.os.Handler;
import com.ixlefen.ywlogin.YWLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginHelper extends LoginHelper2 {
	private static final String TAG = PhoneLoginHelper.class.getSimpleName();

	private static volatile PhoneLoginHelper instance = null;

	/**
	 * Null until the first send-code callback and replaced on each later one, even by an empty
	 * value, so phoneLogin uses whatever the latest request returned.
	 */
	private String phoneCode;

	private PhoneLoginHelper() {
		context = ReaderApplication.getApplicationImp();

		initDelegate();
	}

	public static PhoneLoginHelper getInstance() {
		if (instance == null) {
			synchronized (PhoneLoginHelper.class) {
				if (instance == null) {
					instance = new PhoneLoginHelper();
				}
			}
		}
		return instance;
	}

	public void startPhoneLogin(Activity from, Bundle extras) {
		Intent intent = new Intent(from, PhoneLoginActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// The PhoneLoginActivity result comes back to the starting Activity's onActivityResult
		// with request code 4100.
		from.startActivityForResult(intent, 4100);
	}

	@Override
	public boolean isLoggedIn() {
		// Both parts must hold: a key saved by a login of another type does not count, and neither
		// does a type 51 record with an empty key.
		return LoginDefine.getLoginType(context) == 51 && LoginDefine.getYwKey(context).length() > 0;
	}

	@Override
	public int getLoginType() {
		return 51;
	}

	public void sendPhoneCode(Context context, String phone, Handler handler) {
		final int nextCodeMode = 1;
		requestPhoneCode(context, phone, nextCodeMode, handler);
	}

	private void requestPhoneCode(Context context, String phone, final int codeMode, final Handler handler) {
		YWLogin.sendPhoneCode(context, phone, codeMode, 1, new LoginLogCallback() {

			@Override
			public void onSendPhoneCode(String phoneCode) {
				super.onSendPhoneCode(phoneCode);

				PhoneLoginHelper.this.phoneCode = phoneCode;

				if (!TextUtils.isEmpty(phoneCode)) {
					// Messages 4013 and 4014 carry a text in obj; for SDK errors below, arg1 also
					// holds the SDK's error code.
					handler.obtainMessage(4013, "验证码已发送").sendToTarget();
				} else {
					handler.obtainMessage(4014, "验证码发送失败").sendToTarget();
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				super.onError(errorCode, msg);

				Message errorMsg = handler.obtainMessage(4014, msg);
				errorMsg.arg1 = errorCode;
				errorMsg.sendToTarget();
			}
		});
	}

	public void phoneLogin(Context context, final String checkCode, String mobile, final Handler handler) {
		YWLogin.phoneLogin(phoneCode, mobile, checkCode, new LoginLogCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);

				LoginResult loginResult = LoginResult.parse(result);
				// Only a success (code 0 with its data) saves the login under this helper's type; any
				// other reply goes to the handler as 4016 with the server message.
				if (loginResult.isSuccess()) {
					loginResult.saveToPreferences(51);

					final String message = loginResult.getMessage();
					// The login is already saved at this point, so a special account gets 4015
					// with no text even though its data is stored.
					if (!loginResult.isSpecialAccount()) {
						if (loginResult.isMobileAccount()) {
							// The profile request runs asynchronously, so 4017 reaches the handler
							// only from one of its two callbacks, never from this method directly.
							ProfileNetTask profileNetTask = new ProfileNetTask(new ReaderTaskCallback() {
								@Override
								public void onConnectionError(ReaderProtocolTask task, Exception e) {
									LoginManager.logoutWithMessage("");
									// A failed profile request still ends in success, just without
									// the nickname text.
									sendLoginSuccess(message, null, handler);
								}

								@Override
								public void onConnectionRecieveData(ReaderProtocolTask task, String result, long taskId) {
									try {
										LoginManager.logoutWithMessage("");
										JSONObject data = new JSONObject(result);

										// A missing "nick" does not fail parsing; malformed JSON
										// reports success without a nickname.
										String nick = data.optString("nick");
										// optString gives an empty string when "nick" is absent,
										// so the prefix is sent with nothing after it.
										String nickText = "微信昵称：" + nick;
										sendLoginSuccess(message, nickText, handler);
									} catch (JSONException e) {
										e.printStackTrace();
										sendLoginSuccess(message, null, handler);
									}
								}
							});
							TaskScheduler.getInstance().addTask(profileNetTask);
						} else {
							LoginManager.logoutWithMessage("");
							sendLoginSuccess(message, null, handler);
						}
					} else {
						handler.obtainMessage(4015).sendToTarget();
					}

				} else {
					String msg = loginResult.getMessage();
					// A non-success reply and an SDK error share code 4016, but only the SDK error
					// sets arg1.
					handler.obtainMessage(4016, msg).sendToTarget();
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				super.onError(errorCode, msg);

				Message errorMsg = handler.obtainMessage(4016, msg);
				errorMsg.arg1 = errorCode;
				errorMsg.sendToTarget();
			}
		});
	}

	private void sendLoginSuccess(String message, String nickText, Handler handler) {
		Message m2 = handler.obtainMessage(4017);
		// obj is a two-element array {message, nickText}; nickText is null whenever no profile
		// text was obtained.
		m2.obj = new Object[] { message, nickText };
		m2.sendToTarget();
	}

	@Override
	protected LoginUser createDelegate() {
		return new PlatformLoginInfo();
	}

	@Override
	public void onLogout(boolean sendLogoutBroadcast, String detailMessage) {
		super.onLogout(sendLogoutBroadcast, detailMessage);

		// The base logout runs first, then the stored login extra is cleared.
		LoginDefine.setLoginExtra(this.context, null);
	}

	public void checkLoginStatus(boolean notify) {
		if (notify) {
			// onLoginStart fires only when notify is set, but onLoginFinish(false) is called in
			// every callback regardless.
			onLoginStart();
		}

		String playAccount = LoginDefine.getYwGuid(this.context);
		String loginKey = LoginDefine.getYwKey(this.context);
		// The stored guid must be numeric; an empty or non-numeric value makes parseLong throw
		// before the SDK is called.
		YWLogin.autoCheckLoginStatus(Long.parseLong(playAccount), loginKey, new LoginLogCallback() {
			@Override
			public void onAutoCheckLoginStatus(int status, String description, JSONObject result) {
				super.onAutoCheckLoginStatus(status, description, result);

				LoginResult loginResult = LoginResult.parse(result);
				// Only code 0 refreshes the saved login; other results leave preferences
				// unchanged.
				if (loginResult.getCode() == 0) {
					loginResult.saveToPreferences(51);
				}

				onLoginFinish(false);
			}
		});
	}

	/**
	 * 拉取用户信息
	 */
	public void fetchUserInfo() {
		// The callback gets this helper's login type 51 and a reference to the helper.
		QidianUserInfoTask task = new QidianUserInfoTask(new PhoneLoginCallback(51, -9, this));
		TaskScheduler.getInstance().addTask(task);
	}
}
