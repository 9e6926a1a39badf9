/*
 * Holds one request outcome: a success flag, a status or error code, the body text, the source and
 * the server time offset.
 */
package com.ixlefen.ywlogin.network;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class HttpResult {

	private boolean success;
	public int code; //错误码
	private String body;//响应内容
	private int source;//0:未知 1:缓存 2:网络
	private Bitmap bitmap;
	public long serverTimeOffset = -1;//服务器偏移量

	public HttpResult() {

	}

	public HttpResult(boolean success, int code) {
		this.success = success;
		this.code = code;
	}

	public HttpResult(boolean success, int code, int source, String body,long serverTimeOffset) {
		this.success = success;
		this.code = code;
		this.body = body;
		this.source = source;
		this.serverTimeOffset= serverTimeOffset;
	}

	public boolean isSuccess() {
		// A 2xx response with an empty or null body still counts as failure unless a non-recycled
		// bitmap is set.
		return success && ((this.body != null && this.body.length() > 0) || (this.bitmap != null && !this.bitmap.isRecycled()));
	}

	public String getBody() {
		return this.body;
	}

	public JSONObject getJson() {
		JSONObject object = null;
		try {
			object = new JSONObject(body);
		} catch (Exception e) {
			// A body that is not valid JSON, or a null body, turns the result into failure code
			// -20006, and null is returned.
			success = false;
			code = -20006;
		}
		return object;
	}
}
