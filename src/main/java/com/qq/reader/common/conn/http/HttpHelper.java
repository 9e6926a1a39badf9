/*
 * Sends HTTP requests in two ways: through OkHttp clients from HttpClientFactory, and through
 * HttpURLConnection routed via the device proxy. The OkHttp path runs openStream or execute, then
 * sendRequest, then buildRequest, then call, where any status but 200 closes the response and
 * throws HttpResponseException; enqueue2 builds the same request but runs it asynchronously, so
 * the callback sees every status. The HttpURLConnection path opens a connection with fixed
 * timeouts and either checks the status (prepareConnection) or reads the whole body (readBytes).
 */
package com.qq.reader.common.conn.http;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.conn.http.callback.HttpCallback;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    public static int requestCount = 0;
    public static long startTime = System.currentTimeMillis();

    /**
     * Only the body stream is returned and the Response is not kept, so closing this stream is how
     * the caller releases the connection.
     */
    public static InputStream openStream(String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType) throws Exception {
        return sendRequest(HttpClientFactory.buildClient(null, null), url, args, methodType, headMaps, mediaType).body().byteStream();
    }

    public static InputStream openStream(String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) throws Exception {
        return sendRequest(HttpClientFactory.buildClient(interceptors, networkInterceptors), url, args, methodType, headMaps, mediaType).body().byteStream();
    }

    /**
     * The returned response has status 200 and an open body that the caller must close.
     */
    public static Response execute3(String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType) throws Exception {
        return sendRequest(HttpClientFactory.buildClient(null, null), url, args, methodType, headMaps, mediaType);
    }

    public static Response execute2(String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) throws Exception {
        return sendRequest(HttpClientFactory.buildClient(interceptors, networkInterceptors), url, args, methodType, headMaps, mediaType);
    }

    private static Response sendRequest(OkHttpClient httpclient, String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType) throws Exception {
        return call(httpclient, buildRequest(url, args, methodType, headMaps, mediaType));
    }

    /**
     * Uses a plain client from the base builder, so buildClient's debug and trace interceptors are
     * not added.
     */
    public static Response call(Request request) throws Exception {
        return call(HttpClientFactory.newBuilder().build(), request);
    }

    /**
     * Only a GET with a non-empty args array puts args into the URL; every other case uses url
     * unchanged. Only POST gets a body, and any methodType other than POST leaves
     * Request.Builder's default GET.
     */
    private static Request buildRequest(String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType) throws Exception {
        Request.Builder builder = new Request.Builder();
        if (!("GET".equals(methodType) && args != null && args.length > 0)) {
            builder.url(url);
        } else {
            builder.url(appendQuery(url, args));
        }
        // The tag holds url as passed, before any query is appended.
        builder.tag(url);
        if (headMaps != null && headMaps.size() > 0) {
            // Headers.of replaces any headers set earlier on the builder with exactly this map.
            builder.headers(Headers.of(headMaps));
        }
        if ("POST".equals(methodType)) {
            // Compression is chosen only when the caller's Content-Encoding header is exactly
            // gzip, matched case-sensitively.
            boolean gzip = headMaps != null && "gzip".equals(headMaps.get("Content-Encoding"));
            if (args == null) {
                // A POST needs a body, so null args become an empty one.
                args = new byte[0];
            }
            builder.post(buildBody(mediaType, args, gzip));
        }
        return builder.build();
    }

    private static Response call(OkHttpClient client, Request request) throws Exception {
        Response response = client.newCall(request).execute();
        int code = response.code();
        // Only 200 passes; even a 204 or 206 is closed and raised as HttpResponseException
        // carrying the code.
        if (code != 200) {
            response.close();
            throw new HttpResponseException(code);
        }
        return response;
    }

    /**
     * A url of /list with args bytes a=1 gives /list?a=1. The bytes are decoded with the platform
     * default charset.
     */
    private static String appendQuery(String url, byte[] args) {
        StringBuffer stringBuffer = new StringBuffer(url);
        if (args != null) {
            stringBuffer.append("?");
            stringBuffer.append(new String(args));
        }
        return stringBuffer.toString();
    }

    private static RequestBody buildBody(String mediaType, byte[] args, boolean gzip) throws Exception {
        MediaType mediaTypeParse;
        // application/json becomes application/json; charset=utf-8, and an empty or null mediaType
        // gives a body with no content type.
        if (!TextUtils.isEmpty(mediaType)) {
            mediaTypeParse = MediaType.parse(mediaType + "; charset=utf-8");
        } else {
            mediaTypeParse = null;
        }
        if (args == null) {
            return null;
        }
        if (gzip) {
            // The bytes sent are the gzip output, matching the Content-Encoding header the caller
            // already put on the request.
            args = DisplayUtils.gzipCompress(args);
        }
        return RequestBody.create(mediaTypeParse, args);
    }

    /**
     * A null callback, url or methodType throws at once. Otherwise the call runs on OkHttp's
     * dispatcher, and every result, including non-200 statuses and failures, goes to httpCallback
     * instead of being thrown here.
     */
    public static void enqueue2(HttpCallback httpCallback, String url, byte[] args, String methodType, HashMap<String, String> headMaps, String mediaType, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) throws Throwable {
        if (httpCallback == null || url == null || methodType == null) {
            throw new NullPointerException();
        }
        HttpClientFactory.buildClient(interceptors, networkInterceptors).newCall(buildRequest(url, args, methodType, headMaps, mediaType)).enqueue(httpCallback);
    }

    /**
     * Public entry that allows one retry; the returned connection has status 200 or 206 and is
     * still open.
     */
    public static HttpURLConnection openConnection(String defaultUrl, HashMap<String, String> headers, Context context) throws IOException {
        return prepareConnection(defaultUrl, headers, context, true);
    }

    /**
     * retry allows one retry. A WAP content type or a redirect disconnects and requests the same URL
     * again, not the Location target. A second failure throws.
     */
    private static HttpURLConnection prepareConnection(String url, HashMap<String, String> headers, Context context, boolean retry) throws IOException {
        HttpURLConnection connectionOpenConnection = openConnection(new URL(url), context);
        // Timeouts and request properties must be set before getResponseCode, because that call
        // sends the request.
        connectionOpenConnection.setConnectTimeout(20000);
        connectionOpenConnection.setReadTimeout(25000);
        // When AppConfig.isOldAndroid is set, the request asks for the connection to close after
        // this response instead of being kept alive.
        if (AppConfig.isOldAndroid) {
            connectionOpenConnection.setRequestProperty("Connection", "Close");
        }
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connectionOpenConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        int responseCode = connectionOpenConnection.getResponseCode();
        switch (responseCode) {
            case 200:
            case 206:
                String contentType = connectionOpenConnection.getContentType();
                // A WAP gateway page came back instead of the content: retry once
                if (contentType != null && (contentType.indexOf("text/vnd.wap.wml") != -1 || contentType.indexOf("application/vnd.wap.wmlc") != -1)) {
                    if (connectionOpenConnection != null) {
                        connectionOpenConnection.disconnect();
                    }
                    if (retry) {
                        // retry is false here, so a second bad result throws instead of recursing
                        // again; the new connection replaces the disconnected one.
                        connectionOpenConnection = prepareConnection(url, headers, context, false);
                        break;
                    } else {
                        throw new HttpErrorException(1003, "HTTP Response Code: " + responseCode + " wapCotentType : " + contentType);
                    }
                }
                break;
            case 301:
            case 302:
            case 307:
                if (connectionOpenConnection != null) {
                    connectionOpenConnection.disconnect();
                }
                if (retry) {
                    // Requests the same URL again with retry off; a second redirect throws code
                    // 1004.
                    connectionOpenConnection = prepareConnection(url, headers, context, false);
                    break;
                } else {
                    throw new HttpErrorException(1004, "HTTP Response Code: " + responseCode);
                }
            // Each remaining status maps to its own failure: 400 to code 1000, 404 to 404, 416
            // (range not satisfiable) to RangeException, and anything else to a plain IOException.
            case 400:
                throw new HttpErrorException(1000, "HTTP Response Code: " + responseCode);
            case 404:
                throw new HttpErrorException(404, "HTTP Response Code: " + responseCode);
            case 416:
                throw new RangeException();
            default:
                throw new IOException("HTTP Response Code: " + responseCode);
        }
        MonitorLog.e("Http", "prepareConnection.Finish to prepare connection");
        return connectionOpenConnection;
    }

    public static HttpURLConnection openConnection(URL url, Context context) throws IOException {
        // A null proxy address means a direct connection; otherwise traffic goes through that
        // address as an HTTP proxy. Nothing is sent until the caller triggers the request.
        InetSocketAddress proxyAddress = NetworkUtil.getProxyAddress(context);
        if (proxyAddress == null) {
            return (HttpURLConnection) url.openConnection();
        }
        return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
    }

    /**
     * There is no status check here, because HttpURLConnection.getInputStream throws IOException
     * for error statuses. The declared content length, which is -1 when unknown, is passed to
     * readFully, and the stream is closed whether reading succeeds or fails.
     */
    public static byte[] readBytes(String url, Context context) throws IOException {
        HttpURLConnection connectionOpenConnection = openConnection(new URL(url), context);
        connectionOpenConnection.setConnectTimeout(20000);
        connectionOpenConnection.setReadTimeout(25000);
        InputStream inputStream = null;
        try {
            inputStream = connectionOpenConnection.getInputStream();
            return DisplayUtils.StreamUtil.readFully(connectionOpenConnection.getContentLength(), inputStream);
        } catch (IOException e) {
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
