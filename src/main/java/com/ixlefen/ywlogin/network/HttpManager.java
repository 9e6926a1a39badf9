/*
 * Forwards GET and POST calls to an OkHttpEngine created per manager and returns its HttpResult
 * unchanged.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

public class HttpManager {

	private HttpClient client;

	public HttpManager() {
		client = new OkHttpEngine();
	}

	public HttpResult get(String url) {
		return client.get(url);
	}

	public HttpResult post(String url, ContentValues values) {
		return client.post(url, values);
	}

}
