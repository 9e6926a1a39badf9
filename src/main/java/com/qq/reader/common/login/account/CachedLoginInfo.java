/*
 * Supplies the login value by reading the stored ywGuid through LoginDefine and caching it in
 * loginValue.
 */
package com.qq.reader.common.login.account;

import android.content.Context;

import com.qq.reader.common.login.define.LoginDefine;

public class CachedLoginInfo extends LoginUser {

	public String loginValue;
	
	
	@Override
	public String getLoginValue(Context cxt) {
		loginValue = LoginDefine.getYwGuid(cxt);
		return loginValue;
	}

}
