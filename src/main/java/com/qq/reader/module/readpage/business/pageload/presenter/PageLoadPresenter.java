/*
 * Connects a GreetingPresenter to a PageLoadCallback. It registers itself as the presenter's load
 * callback, forwards records through setRecord, and in onLoaded copies the loaded bitmaps and
 * texts into the view callback.
 */
package com.qq.reader.module.readpage.business.pageload.presenter;

import android.content.Context;

import com.qq.reader.module.readpage.business.pageload.contract.PageLoadContract;
import com.qq.reader.module.readpage.business.greeting.GreetingPresenter;
import com.qq.reader.module.readpage.business.pageload.greeting.model.PageRecord;

public class PageLoadPresenter implements GreetingPresenter.LoadCallback {

    private final PageLoadContract.PageLoadCallback listener;
    private GreetingPresenter loader;

    public PageLoadPresenter(Context context, PageLoadContract.PageLoadCallback listener) {
        this.listener = listener;
        loader = new GreetingPresenter(context, this);
    }

    public void setRecord(PageRecord record) {
        loader.setData(record);
    }

    /**
     * 数据加载完毕，把结果交给回调
     */
    @Override
    public void onLoaded() {
        if (listener != null) {
            // Each bitmap is passed on only when non-null, so the view keeps whatever image it
            // had. The subtitle comes from the greeting text and the title from the date text, and
            // onLoadComplete is called last.
            if (loader.getFirstBitmap() != null) {
                listener.setImage(loader.getFirstBitmap());
            }
            if (loader.getSecondBitmap() != null) {
                listener.setBackground(loader.getSecondBitmap());
            }
            listener.setSubtitle(loader.getGreetingText());
            listener.setTitle(loader.getDateText());
            listener.onLoadComplete();

        }
    }

    public void start() {
        if(loader != null) {
            loader.release();
        }
    }

    public void stop() {
        if (loader != null) {
            loader.reload();
        }
    }
}
