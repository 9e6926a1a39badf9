/*
 * Reports the stored ywGuid as its login value and separately exposes a channel alternate id, both
 * read from LoginDefine on each call.
 */
package com.qq.reader.common.login.account;

import android.content.Context;

import com.qq.reader.common.login.define.LoginDefine;

public class ChannelLoginInfo extends LoginUser {

	private String placeholder = "";
	
	@Override
	public String getLoginValue(Context cxt) {
		return LoginDefine.getYwGuid(cxt);
	}
	
	
	public String getAlternateValue(Context cxt) {
		return LoginDefine.getChannelAlternateId(cxt);
	}

}
