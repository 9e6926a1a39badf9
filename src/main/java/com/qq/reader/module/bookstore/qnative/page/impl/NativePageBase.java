package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Base of the store's server-built pages; the loading and paging are NativePage's. Each entry of
 * the answer's card list is handed with the whole answer to parseCards, then the answer's ads to
 * parseAds.
 */
public abstract class NativePageBase extends NativePage {

    /** how long the page's last load took */
    protected long runTime;

    public NativePageBase(Bundle bundle) {
        super(bundle);
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        parseAds(jsonObject);
    }

    @Override
    protected void addCardFromJson(JSONObject cardJson, JSONObject contentJson) {
        parseCards(cardJson, contentJson);
    }

    /**
     * Makes the cards of one entry of the card list (root, which names its "type") from the
     * answer (dataSet).
     */
    protected void parseCards(JSONObject root, JSONObject dataSet) {
    }

    /**
     * Makes the ad cards of the answer.
     */
    protected void parseAds(JSONObject json) {
    }

    /**
     * Whether the page's list comes a page at a time (pages of other versions name it
     * supportsPaging, supportsLoadMore, isLoadMoreEnabled, hasMoreData).
     */
    public boolean isPagingEnabled() {
        return supportsPaging();
    }

    public boolean supportsPaging() {
        return supportsLoadMore();
    }

    public boolean supportsLoadMore() {
        return isLoadMoreEnabled();
    }

    public boolean isLoadMoreEnabled() {
        return hasMoreData();
    }

    public boolean hasMoreData() {
        return false;
    }

    public boolean canLoadMore() {
        return isPagingEnabled();
    }
}
