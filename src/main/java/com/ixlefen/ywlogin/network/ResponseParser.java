package com.ixlefen.ywlogin.network;

import android.os.Looper;
import android.text.TextUtils;

import com.ixlefen.ywlogin.Logger2;
import com.ixlefen.ywlogin.login.ParamsSignCallback;
import com.ixlefen.ywlogin.login.YWLoginManager;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.Response;

/**
 * Turns an OkHttp response or an I/O exception into an HttpResult. parseResponse reads the body as
 * text for 2xx responses, always closes the body, and records whether the answer came from cache
 * or network. For network answers it passes the offset between the server Date header and the
 * local clock to the sign callback. fromException maps exception subclasses to fixed negative
 * codes.
 */
public class ResponseParser {

	public static HttpResult fromException(final IOException e) {

		HttpResult result = null;

		// ConnectException, BindException, NoRouteToHostException and PortUnreachableException
		// extend SocketException, so they must be tested before it; otherwise all of them would
		// get -20060.
		if (e instanceof SSLHandshakeException) {
			//Android Java系统SSLHandshakeException异常
			//错误码：-20052
			result = new HttpResult(false, -20052);
		} else if (e instanceof SSLKeyException) {
			//Android Java系统SSLKeyException异常
			//错误码：-20053
			result = new HttpResult(false, -20053);
		} else if (e instanceof SSLPeerUnverifiedException) {
			//Android Java系统SSLPeerUnverifiedException异常
			//错误码：-20054
			result = new HttpResult(false, -20054);
		} else if (e instanceof SSLProtocolException) {
			//Android Java系统SSLProtocolException异常
			//错误码：-20055
			result = new HttpResult(false, -20055);
		} else if (e instanceof SocketTimeoutException) {
			//Android Java系统SocketTimeoutException异常
			//错误码：-20000
			result = new HttpResult(false, -20000);
		} else if (e instanceof UnknownHostException) {
			//Android Java系统UnknownHostException异常
			//错误码：-20008
			result = new HttpResult(false, -20008);
		} else if (e instanceof ConnectException) {
			//Android Java系统ConnectException异常
			//错误码：-20056
			result = new HttpResult(false, -20056);
		} else if (e instanceof BindException) {
			//Android Java系统BindException异常
			//错误码：-20057
			result = new HttpResult(false, -20057);
		} else if (e instanceof NoRouteToHostException) {
			//Android Java系统NoRouteToHostException异常
			//错误码：-20058
			result = new HttpResult(false, -20058);
		} else if (e instanceof PortUnreachableException) {
			//Android Java系统PortUnreachableException异常
			//错误码：-20059
			result = new HttpResult(false, -20059);
		} else if (e instanceof SocketException) {
			//Android Java系统SocketException异常
			//错误码：-20060
			result = new HttpResult(false, -20060);
		} else if (e instanceof HttpRetryException) {
			//Android Java系统HttpRetryException异常
			//错误码：-20061
			result = new HttpResult(false, -20061);
		} else if (e instanceof ProtocolException) {
			//Android Java系统ProtocolException异常
			//错误码：-20062
			result = new HttpResult(false, -20062);
		} else {
			//Android Java系统IOException异常
			//错误码：-20051
			result = new HttpResult(false, -20051);
		}
		return result;
	}

	/**
	 * 解析网络请求结果
	 * 
	 * @param response
	 * @return
	 */
	public static HttpResult parseResponse(final Response response) {

		// Reading the body blocks on I/O, so main-thread calls fail fast. The RuntimeException is
		// not an IOException, so the tasks turn it into -20001.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("can not get http body in main thread");
		}
		String responseJson = null;
		try {
			if (response.isSuccessful()) {
				// Only 2xx bodies are read. For other statuses responseJson stays null, so the
				// result fails isSuccess while keeping the HTTP status as its code.
				responseJson = response.body().string();
				Logger2.logError("responseJson=" + responseJson);
			} else {
				Logger2.logError("请求失败 error=" + response.code());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the connection whether or not the read succeeded; a
				// failed read leaves responseJson null.
				response.body().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int source = 0;
		// Source is 1 only for a pure cache hit. A cached entry revalidated over the network has
		// both responses and counts as network, 2.
		if (response.cacheResponse() != null && response.networkResponse() == null) {
			// 缓存
			source = 1;
		}
		if (response.networkResponse() != null) {
			// 网络
			source = 2;
		}
		if (source == 2) {
			// 同步服务器时间偏移
			syncServerTime(response);
		}

		// The result's offset is always 0 here; the measured offset goes only to the sign
		// callback.
		return new HttpResult(response.isSuccessful(), response.code(), source, responseJson, 0);
	}

	private static void syncServerTime(final Response response) {
		final ParamsSignCallback signCallback = YWLoginManager.getInstance().getSignCallback();
		if (response == null || signCallback == null) {
			return;
		}
		String date = response.header("Date", "");
		if (!TextUtils.isEmpty(date)) {
			// HTTP Date headers use English day and month names in GMT, hence Locale.US and the
			// fixed time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				Date d = formatter.parse(date);
				// Offset equals server time minus local time: a header 5 s ahead of the device
				// clock gives +5000 ms. The header has one-second resolution, so the offset also
				// carries truncation and request latency.
				long offset = d.getTime() - System.currentTimeMillis();
				signCallback.saveServerTimeOffset(offset);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

}
