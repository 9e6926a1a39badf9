package com.qq.reader.module.bookstore.qnative.storage.task;

import android.content.Context;

import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.storage.disk.DiskLoadListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for a page: a GET of the page's request URL, answered with the page's JSON. A
 * subclass that reads a cached copy first (a LoadDiskPageDataTask told back here) falls back to
 * the server when the copy can't be read.
 */
public class LoadNativePageDataTask extends BaseNativeDataTask implements ReaderTaskCallback, DiskLoadListener {

    public LoadNativePageDataTask(BaseNativePage page) {
        super(page);
    }

    public LoadNativePageDataTask(Context context, BaseNativePage page) {
        super(page);
    }

    private String getUrl() {
        if (mPage instanceof NativePage) {
            return ((NativePage) mPage).getRequestUrl();
        }
        return mPage.getUrl();
    }

    @Override
    protected void loadData() {
        tryDownloadPage();
    }

    /**
     * The server's answer comes to onConnectionRecieveData, a failure to onConnectionError.
     */
    protected void tryDownloadPage() {
        String text;
        try {
            text = download();
        } catch (Exception e) {
            onConnectionError(null, e);
            return;
        }
        onConnectionRecieveData(null, text, text.length());
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String result, long length) {
        notifyLoaded(result, false);
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        notifyFailed(e);
    }

    /** The cached copy's text. */
    @Override
    public void onLoadSucess(Object text) {
        notifyLoaded((String) text, true);
    }

    @Override
    public void onLoadFailed(Object item) {
        tryDownloadPage();
    }

    private String download() throws Exception {
        String url = getUrl();
        if (url == null) {
            throw new IllegalStateException("page has no url: " + mPage.getClass().getName());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (mPage.getHeaders() != null) {
                for (java.util.Map.Entry<String, String> e : mPage.getHeaders().entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
