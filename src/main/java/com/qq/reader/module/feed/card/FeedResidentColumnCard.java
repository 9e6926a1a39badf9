/*
 * A feed card with no layout of its own (resource id -1), an empty attachView, and parsing left
 * entirely to the base FeedBaseCard class.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import org.json.JSONObject;

public class FeedResidentColumnCard extends FeedBaseCard {
    public FeedResidentColumnCard(BaseNativePage page, String evtId) {
        super(page, evtId);
    }

    @Override
    public int getResLayoutId() {
        return -1;
    }

    @Override
    public void attachView() {

    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        return super.parseData(object);
    }
}
