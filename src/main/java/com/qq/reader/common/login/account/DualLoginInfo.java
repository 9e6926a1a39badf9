/*
 * Both getters read the same stored ywGuid through LoginDefine; getPrimaryValue caches it in
 * primaryValue and getLoginValue in secondaryValue.
 */
package com.qq.reader.common.login.account;

import android.content.Context;

import com.qq.reader.common.login.define.LoginDefine;

public class DualLoginInfo extends LoginUser {
	
	public String primaryValue;
	public String secondaryValue;
	
	
	public String getPrimaryValue(Context cxt){
		primaryValue = LoginDefine.getYwGuid(cxt);
		return primaryValue;
	}
	
	
	@Override
	public String getLoginValue(Context cxt) {
		secondaryValue = LoginDefine.getYwGuid(cxt);
		return secondaryValue;
	}

}
