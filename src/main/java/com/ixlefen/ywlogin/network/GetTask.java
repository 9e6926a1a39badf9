/*
 * Performs one GET through the shared OkHttp client, either synchronously via doGet or as a
 * Runnable that reports to a ResponseCallback. run posts onUiStart to the main thread and calls
 * onStart and the request on the calling thread. It then posts onSuccess or onFailure to the main
 * thread and deregisters via cancelRequests. cancel clears the callback, so every later
 * notification is skipped.
 */
package com.ixlefen.ywlogin.network;

import com.ixlefen.ywlogin.login.ParamsSignCallback;
import com.ixlefen.ywlogin.login.YWLoginManager;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class GetTask implements OkHttpEngine.Cancellable, Runnable {

	private String url;
	private ResponseCallback callback;

	public GetTask(String url) {
		this.url = url;
	}

	public HttpResult doGet(String url) {

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		OkHttpEngine.addHeaders(builder);
		ParamsSignCallback signCallback = YWLoginManager.getInstance().getSignCallback();
		if (signCallback != null) {
			// The signer runs after the referer header is added, and false marks a GET, which
			// carries no form values.
			signCallback.signParams(false, builder, url, null);
		}
		Request request = builder.build();
		HttpResult result = null;
		try {
			Response response = OkHttpEngine.client.newCall(request).execute();
			result = ResponseParser.parseResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
			result = ResponseParser.fromException(e);
		} catch (Exception e) {
			e.printStackTrace();
			// I/O errors get specific codes from fromException; anything else, including
			// ResponseParser's main-thread RuntimeException, becomes -20001.
			result = new HttpResult(false, -20001);
		}
		return result;
	}

	@Override
	public void cancel() {
		callback = null;
	}

	@Override
	public void run() {

		OkHttpEngine.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onUiStart();
				}
			}
		});

		if (callback != null) {
			callback.onStart();
		}

		final HttpResult result = doGet(url);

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
						OkHttpEngine.cancelRequests(GetTask.this);
					}
				}
			});

		}
	}

}
