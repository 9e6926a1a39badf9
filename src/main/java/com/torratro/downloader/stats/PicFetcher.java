package com.torratro.downloader.stats;

import com.torratro.downloader.net.progress.FetchResult;
import com.torratro.downloader.progress.RequestHeaders;
import com.torratro.entity.ComicSectionPicInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one picture of a section (PicFetcherFactory picks the kind by the picture's source) and
 * tells its callback the result, on the fetching thread.
 */
public abstract class PicFetcher {
    public interface FetchCallback {
        void onResult(FetchResult result);
    }

    protected ComicSectionPicInfo info;
    protected FetchCallback callback;
    protected final Map<String, String> headers = new HashMap<String, String>();
    protected Call call;

    public PicFetcher init(ComicSectionPicInfo info, FetchCallback callback) {
        this.info = info;
        this.callback = callback;
        return this;
    }

    public abstract void fetch(Map<String, String> defaultHeaders) throws IOException;

    public abstract void cancel();

    /**
     * Tells the callback and returns true when the fetch was cancelled.
     */
    protected abstract boolean handleCancel(FetchResult result);

    /**
     * Runs the request on this thread; the body is the picture.
     */
    protected void execute(Request request, FetchResult result) {
        Response response = null;
        try {
            call = RequestHeaders.createClient(null).newCall(request);
            response = call.execute();
            if (handleCancel(result)) {
                return;
            }
            if (response.isSuccessful()) {
                result.data = response.body().bytes();
                result.status = FetchResult.Status.SUCCESS;
            } else {
                result.message = "HTTP " + response.code();
            }
        } catch (Exception e) {
            if (handleCancel(result)) {
                return;
            }
            result.message = String.valueOf(e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
        callback.onResult(result);
    }
}
