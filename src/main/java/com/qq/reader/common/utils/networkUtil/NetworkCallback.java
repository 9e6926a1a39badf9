/*
 * Result callback for a network call: a result string on success, or an error code and message.
 */
package com.qq.reader.common.utils.networkUtil;

public interface NetworkCallback
{
	void onSuccess(String result);
	void onError(int errorCode, String errorInfo);
}
