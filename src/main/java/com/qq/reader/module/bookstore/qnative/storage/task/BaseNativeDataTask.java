package com.qq.reader.module.bookstore.qnative.storage.task;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * Gets a page's JSON text from where the page keeps it.
 */
public abstract class BaseNativeDataTask {

    protected final BaseNativePage mPage;

    public BaseNativeDataTask(BaseNativePage page) {
        this.mPage = page;
    }

    public BaseNativePage getPage() {
        return mPage;
    }

    /**
     * Runs off the main thread; returns the page's JSON text or throws.
     */
    public abstract String loadData() throws Exception;
}
