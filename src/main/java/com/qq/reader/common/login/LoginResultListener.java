/*
 * Callback that reports a login result as a type code and a message.
 */
package com.qq.reader.common.login;

public interface LoginResultListener
{
	public void onResult(int type,String msg);
}
