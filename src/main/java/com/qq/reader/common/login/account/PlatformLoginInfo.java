/*
 * Returns the ywGuid stored through LoginDefine as this login user's value, reading it afresh on
 * each call.
 */
package com.qq.reader.common.login.account;

import android.content.Context;

import com.qq.reader.common.login.define.LoginDefine;

public class PlatformLoginInfo extends LoginUser {

	@Override
	public String getLoginValue(Context cxt) {
		return LoginDefine.getYwGuid(cxt);
	}

}
