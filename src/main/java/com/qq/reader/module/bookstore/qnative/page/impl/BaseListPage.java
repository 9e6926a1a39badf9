package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * A server-built page shown as one list: it keeps whether it is on screen and which rows show,
 * and has the rows in sight exposed (exposeCards) while it is.
 */
public abstract class BaseListPage extends NativePageBase {

    private boolean visible;

    public BaseListPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * A hook run when the page is to be loaded; the fragment that holds the page does the loading.
     */
    protected void loadPage(boolean readCache) {
    }

    /**
     * A hook for a page that takes over the cards of the page it replaces.
     */
    public void mergePage(NativePageBase oldPage, boolean clearOldPage) {
    }

    public boolean isCacheExpired() {
        return isTimeout();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisibleToUser() {
        return visible;
    }

    /**
     * The rows startIndex..endIndex (both included) show; while the page is visible they are exposed.
     */
    public void setVisibleRange(int startIndex, int endIndex) {
        if (visible) {
            exposeCards(startIndex, endIndex);
        }
    }

    public void exposeCards(int startIndex, int endIndex) {
    }
}
