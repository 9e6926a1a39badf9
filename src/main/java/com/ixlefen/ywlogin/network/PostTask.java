/*
 * Sends a form POST through the shared OkHttp client, signing it when a ParamsSignCallback is set,
 * and returns the parsed HttpResult. As a Runnable it mirrors GetTask. It sends start
 * notifications, runs the request and onBackgroundSuccess on the calling thread, and then posts
 * onSuccess or onFailure to the main thread.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

import com.ixlefen.ywlogin.Logger2;
import com.ixlefen.ywlogin.login.ParamsSignCallback;
import com.ixlefen.ywlogin.login.YWLoginManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostTask implements OkHttpEngine.Cancellable, Runnable {

	private String url;
	private ResponseCallback callback;
	private ContentValues values;

	public HttpResult doPost(String url, ContentValues values) {

		// The URL and each form field are logged only when Urls.isDebug is true.
		Logger2.logError("url=" + url);

		FormBody.Builder formBuilder = new FormBody.Builder();
		if (values != null) {
			for (Map.Entry<String, Object> it : values.valueSet()) {
				Logger2.logError("key=" + it.getKey() + "  value=" + it.getValue());
				if (it.getValue() != null) {
					// addEncoded sends names and values without percent-encoding them, so they are
					// expected to be encoded already; a null value becomes an empty field.
					formBuilder.addEncoded(it.getKey(), it.getValue().toString());
				} else {
					formBuilder.addEncoded(it.getKey(), "");
				}
			}
		}

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(formBuilder.build());
		OkHttpEngine.addHeaders(requestBuilder);
		ParamsSignCallback signCallback = YWLoginManager.getInstance().getSignCallback();
		if (signCallback != null) {
			// true marks a POST. The signer receives the raw values with the builder after the
			// body and referer header are set.
			signCallback.signParams(true, requestBuilder, url, values);
		}
		Request request = requestBuilder.build();

		HttpResult result = null;
		try {
			Response response = OkHttpEngine.client.newCall(request).execute();
			result = ResponseParser.parseResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
			result = ResponseParser.fromException(e);
		} catch (Exception e) {
			e.printStackTrace();
			result = new HttpResult(false, -20001);
		}
		return result;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void run() {

		if (callback != null) {
			OkHttpEngine.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onUiStart();
					}
				}
			});
		}

		if (callback != null) {
			callback.onStart();
		}

		final HttpResult result = doPost(url, values);

		if (callback != null) {

			if (result.isSuccess()) {
				callback.onBackgroundSuccess(result);
			}

			OkHttpEngine.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						if (result.isSuccess()) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(result);
						}
					}
					// Unlike GetTask, deregistration here runs even when the callback has been
					// cleared by the time this posted block executes.
					OkHttpEngine.cancelRequests(PostTask.this);
				}
			});

		}
	}
}
