/*
 * Singleton helper for login type 10 that never counts as logged in. It lazily creates and caches
 * a CachedLoginInfo as its login handler.
 */
package com.qq.reader.common.login.helper;

import android.content.Context;

import com.qq.reader.common.login.account.CachedLoginInfo;
import com.qq.reader.common.login.account.LoginUser;

public class LocalLoginHelper extends LoginHelper2 {
	private static volatile LocalLoginHelper instance = null;

	public LocalLoginHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The application context is kept, so an Activity passed here is not retained by the shared
	 * instance.
	 */
	public static synchronized LocalLoginHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (LocalLoginHelper.class) {
				if (instance == null) {
					instance = new LocalLoginHelper(context);
				}
			}
		}
		return instance;
	}

	public void setAutoLogin(boolean autoLogin) {
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public int getLoginType() {
		return 10;
	}

	@Override
	public LoginUser getLoginHandler() {
		// Built on first call and reused afterwards, so every caller shares one CachedLoginInfo.
		if (loginUser == null) {
			loginUser = createDelegate();
		}
		return loginUser;
	}

	@Override
	protected LoginUser createDelegate() {
		return new CachedLoginInfo();
	}
}
