package com.qq.reader.module.bookstore.qnative.storage.task;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * Gets a page's JSON text from where the page keeps it, and tells the listener that start() gave
 * it: the text, and whether it came from the cache, or why it could not be had.
 */
public abstract class BaseNativeDataTask {

    public interface ResultListener {
        void onDataLoaded(String json, boolean fromCache);

        void onDataFailed(Exception e);
    }

    protected final BaseNativePage mPage;
    private boolean useCache;
    private ResultListener resultListener;

    public BaseNativeDataTask(BaseNativePage page) {
        this.mPage = page;
    }

    public BaseNativePage getPage() {
        return mPage;
    }

    /**
     * Runs off the main thread; useCache lets the task answer from a cached copy.
     */
    public void start(boolean useCache, ResultListener listener) {
        this.useCache = useCache;
        this.resultListener = listener;
        loadData();
    }

    protected abstract void loadData();

    protected boolean isUseCache() {
        return useCache;
    }

    protected void notifyLoaded(String json, boolean fromCache) {
        resultListener.onDataLoaded(json, fromCache);
    }

    protected void notifyFailed(Exception e) {
        resultListener.onDataFailed(e);
    }
}
