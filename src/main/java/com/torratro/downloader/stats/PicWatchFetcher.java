/*
 * Fetches a comic picture after firing off a statistics request for it. fetch() builds the
 * statistics URL from the comic, section and picture ids, merges the default headers into the
 * inherited header map, and enqueues the call asynchronously, only logging its outcome. It then
 * loads the picture through the inherited execute, and handleCancel turns a cancelled call into a
 * CANCELED result.
 */
package com.torratro.downloader.stats;

import com.torratro.downloader.net.progress.FetchResult;
import com.torratro.helper.ActivityHelper;
import com.torratro.manager.AppManager;
import com.torratro.util.DebugLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicWatchFetcher extends PicFetcher {

    @Override
    public void fetch(Map<String, String> defaultHeaders) throws IOException {

        // Any exception while building or enqueuing the statistics request is printed and
        // swallowed, so the picture load below still runs.
        try {
            // With comicId 5, sectionId 2 and index 7 this appends
            // "comicId=5&sectionId=2&picId=7", so the base URL must already end in a query
            // separator.
            final String url = ActivityHelper.getUrl("comicPicWatched") + "comicId=" + info.comicId + "&sectionId=" + info.sectionId + "&picId=" + info.index;
            OkHttpClient client = AppManager.getInstance().getAppComponent().getNetComponent().getHeaderProvider().createClient(null);
            Request.Builder builder = new Request.Builder().url(url);
            // Defaults go in after existing entries, so on a duplicate name the default value
            // wins.
            headers.putAll(defaultHeaders);
            builder.headers(Headers.of(headers));
            final String log = "cid=" + info.comicId + " sid=" + info.sectionId + " pid=" + info.index;
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(DebugLog.isEnabled())
                        DebugLog.log("统计阅读", DebugLog.TAG, "上传失败----->" + log);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Closing without reading the body releases the response's resources.
                    response.close();
                    if(DebugLog.isEnabled())
                        DebugLog.log("统计阅读", DebugLog.TAG, "上传成功----->" + log);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadPic(defaultHeaders);
    }

    private void loadPic(Map<String, String> defaultHeaders) {
        FetchResult picResult = new FetchResult();
        Request.Builder picBuilder = new Request.Builder().get()
                .url(info.picUrl);
        execute(picBuilder.build(), picResult);
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected boolean handleCancel(FetchResult result) {
        // Only a call that exists and was cancelled counts; the callback then receives the
        // CANCELED result, and true stops the caller.
        if (call != null && call.isCanceled()) {
            result.status = FetchResult.Status.CANCELED;
            result.message = "下载任务被取消";
            callback.onResult(result);
            return true;
        }

        return false;
    }
}
