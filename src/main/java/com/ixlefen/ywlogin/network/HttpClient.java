/*
 * Synchronous GET and form POST operations, each returning an HttpResult.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

public interface HttpClient {

	public HttpResult get(String url);
	public HttpResult post(String url, ContentValues values);

}
