/*
 * Builds one shared OkHttp client and a main-thread Handler when the class loads. GET and POST run
 * synchronously by delegating to GetTask and PostTask. Those tasks use the static client and
 * handler directly and call cancelRequests when they finish.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp网络框架
 * 
 */
public class OkHttpEngine implements HttpClient {

	public static OkHttpClient client;
	public static OkHttpClient.Builder clientBuilder;
	public static Handler mainHandler;

	private static int TIMEOUT_MS = 20000;
	private static ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();

	static {
		clientBuilder = new OkHttpClient.Builder();
		clientBuilder.authenticator(new Authenticator() {

			@Override
			public Request authenticate(Route route, Response response) {
				// Returning null means an authentication challenge is never answered with
				// credentials, so the 401 response is returned as is.
				return null;
			}
		});
		// Connect and read each time out after 20000 ms, which surfaces as SocketTimeoutException
		// and code -20000.
		clientBuilder.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		clientBuilder.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);

		client = clientBuilder.build();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	private class PendingRequest {
		Cancellable callback;
	}

	public interface Cancellable {
		public void cancel();
	}

	public static void cancelRequests(Cancellable callback) {
		// Iterates over a copy so entries can be removed from pendingRequests inside the loop;
		// callbacks are matched by identity, not equals.
		ArrayList<PendingRequest> list = new ArrayList<PendingRequest>();
		list.addAll(pendingRequests);
		for (PendingRequest req : list) {
			if (req.callback == callback) {
				req.callback.cancel();
				pendingRequests.remove(req);
			}
		}
		list.clear();
	}

	/**
	 * 添加HTTP请求头部
	 * 
	 * @param builder
	 */
	public static void addHeaders(Request.Builder builder) {
		if (builder != null) {
			builder.addHeader("referer", "http://android.example");
		}
	}

	@Override
	public HttpResult get(String url) {
		return new GetTask(url).doGet(url);
	}

	@Override
	public HttpResult post(String url, ContentValues values) {
		return new PostTask().doPost(url, values);
	}
}
