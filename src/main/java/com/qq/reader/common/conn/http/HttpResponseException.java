/*
 * Exception carrying the HTTP status code of a response that was not 200. toString appends that
 * code in brackets, so a 404 prints the superclass text followed by [404].
 */
package com.qq.reader.common.conn.http;

import com.tencent.matrix.trace.core.MethodBeat;

import java.net.HttpURLConnection;

/**
 * 请求返回的统计码非200
 * 
 */
public class HttpResponseException extends Exception {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as HTTP_OK, but the only constructor always overwrites it with the code it is given.
	 */
	private int stateCode = HttpURLConnection.HTTP_OK;

	public HttpResponseException(int stateCode) {
		this.stateCode = stateCode;
	}

	/**
	 * @return 返回的状态码
	 */
	public int getStateCode() {
		return stateCode;
	}
	
	/**
	 * 返回HttpResponseException字符串
	 * @return HttpResponseException字符串
	 */
	@Override
	public String toString() {
		MethodBeat.i(28134);
		String exceptionString = super.toString() + "[" + stateCode + "]";
		MethodBeat.o(28134);
		return exceptionString;
	}
}
