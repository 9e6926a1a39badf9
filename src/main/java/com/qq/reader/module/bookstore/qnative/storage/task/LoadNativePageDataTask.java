package com.qq.reader.module.bookstore.qnative.storage.task;

import android.content.Context;

import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.bookstore.qnative.net.NativeDataProtocolTask;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.storage.disk.DiskLoadListener;


/**
 * Asks the server for a page: a GET of the page's request URL (NativeDataProtocolTask), answered
 * with the page's JSON. A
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
     * Asks through the page's protocol task (the headers every request carries, then the page's),
     * on this task's thread; the server's answer comes to onConnectionRecieveData, a failure to
     * onConnectionError.
     */
    protected void tryDownloadPage() {
        NativeDataProtocolTask task = new NativeDataProtocolTask();
        task.setPage(mPage);
        task.setUrl(getUrl());
        task.registerNetTaskListener(this);
        task.run();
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
}
