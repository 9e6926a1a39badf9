/*
 * Takes its login value from the ywGuid held by the AccountSessionHelper singleton, not from
 * LoginDefine.
 */
package com.qq.reader.common.login.account;

import android.content.Context;

import com.qq.reader.common.login.helper.AccountSessionHelper;

public class SessionLoginInfo extends LoginUser {
	
	@Override
	public String getLoginValue(Context cxt) {
		return AccountSessionHelper.getInstance().getYwGuid();
	}

}
