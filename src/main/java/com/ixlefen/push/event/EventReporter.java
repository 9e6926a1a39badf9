/*
 * Sends show and click statistics for push messages to the app server as signed JSON. report
 * checks the message, builds the body on the calling thread and signs it, then hands the HTTP POST
 * to a shared pool of three threads. It reads YWPushSDK.YW_PUSH_APPKEY and AppConfig3.SERVER_ROOT
 * when it runs. The server's reply is only logged, and network failures are printed rather than
 * returned to the caller.
 */
package com.ixlefen.push.event;

import android.text.TextUtils;

import com.ixlefen.push.YWPushSDK;
import com.qq.reader.appconfig.AppConfig3;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.util.AesUtils;
import com.ixlefen.push.util.Logger2;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class EventReporter {

    private static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * The fixed pool of three threads lets at most three reports post at once; any others wait in
     * the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    public static void report(final YWPushMessage message, final YWPushEventType eventType) {
        // A null message or event type is dropped silently, with nothing logged.
        if (message == null || eventType == null) {
            return;
        }

        // Without a message id the report is dropped, logging an error only when debug logging is
        // on.
        if (TextUtils.isEmpty(message.getId())) {
            Logger2.logError("push report exception: message id is null");
            return;
        }
        // The send time in milliseconds, added as the t_id text field.
        long tId = System.currentTimeMillis();
        final JSONObject json = new JSONObject();
        try {
            json.put("eventType", eventType.value());
            json.put("extra", message.getExtra() == null ? "" : message.getExtra());
            json.put("mcChannel", message.getServerType() == null ? "" : message.getServerType().code());
            json.put("messageId", message.getId());
            json.put("os", 2);
            json.put("pushType", message.getType() == null ? "" : message.getType().value());
            json.put("s_id", YWPushSDK.YW_PUSH_APPKEY);
            json.put("t_id", String.valueOf(tId));
            // The sign covers the JSON as it stands at this point, that is every field above but
            // not sign itself. If encryption fails, the catch lets the request go out without a
            // sign field.
            String sign = AesUtils.encrypt(json.toString(), "AES_KEY_16_CHARS",  "AES_IV_16_CHARS_");
            json.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Creates the pool again if the field is null before use.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // post2 appends /push/report to this URL before sending.
                String url = AppConfig3.SERVER_ROOT + "push";
                String result = "";
                try {
                    result = post2(url, json.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Logger2.logDebug("post result: " + result);
            }
        });
    }

    /**
     * Blocking POST that returns the response body as text, or "" when there is no body; it must
     * run off the main thread, which report arranges.
     */
    private static String post2(String url, String content) throws IOException {
        RequestBody body = RequestBody.create(mediaType, content);
        Request request = new Request.Builder()
                .url(url + "/push/report")
                .post(body)
                .build();
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        // execute blocks until a reply arrives; HTTP error statuses do not throw, so an error
        // page's body is returned like any other.
        Response response = httpClient.newCall(request).execute();
        ResponseBody responseBody = null;
        if (response != null) {
            responseBody = response.body();
        }
        String result;
        if (responseBody == null) {
            result = "";
        } else {
            result = responseBody.string();
        }

        return result;
    }
}
