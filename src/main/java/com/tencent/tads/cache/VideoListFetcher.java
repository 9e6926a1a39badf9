/*
 * Builds one GET request for all the ids, reads the "videos" array of the JSON answer and turns
 * each row into a CacheRecord that is returned to the caller; nothing is downloaded here. Any
 * failure is logged and stops the loop, so the list may be empty or hold only the rows read before
 * the failure.
 */
package com.tencent.tads.cache;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.utility.AdHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the video service for the files of some video ids ("a|b"): each answer row gives a record to
 * download (vid, url, md5, size). Ids the service doesn't know get no record.
 */
class VideoListFetcher {
    private final String vids;

    VideoListFetcher(String vids) {
        this.vids = vids;
    }

    ArrayList<CacheRecord> fetch() {
        ArrayList<CacheRecord> records = new ArrayList<CacheRecord>();
        HttpURLConnection conn = null;
        try {
            // The whole id string is URL-encoded and appended to the configured base URL, so "a|b"
            // is sent as "a%7Cb".
            conn = (HttpURLConnection) new URL(TadConfig.getInstance().getVideoInfoUrl()
                    + java.net.URLEncoder.encode(vids, "UTF-8")).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            JSONArray array = new JSONObject(AdHttpUtils.readInputStreamAsString(in)).optJSONArray("videos");
            // An answer without a "videos" array gives no rows rather than an error.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject v = array.getJSONObject(i);
                CacheRecord record = new CacheRecord(v.optString("vid"), v.optString("md5"), v.optString("url"));
                // A row without "size" gives 0.
                record.fileSize = v.optInt("size");
                records.add(record);
            }
        } catch (Exception e) {
            SLog.e("VideoListFetcher", "fetch error.", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return records;
    }
}
