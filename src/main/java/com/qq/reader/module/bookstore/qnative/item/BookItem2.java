package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * A book of the second-page and feed cards: a BookItem that also carries its price line and the
 * book it was recommended from.
 */
public class BookItem2 extends BookItem {

    private String mPrice;
    private String mFreeLabel;
    private long mFromBid;

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        mPrice = json.optString("originalPrice");
        mFreeLabel = json.optString("freeTip");
    }

    /** the original price, shown struck through */
    public String getPrice() {
        return mPrice;
    }

    public String getFreeLabel() {
        return mFreeLabel;
    }

    public void setFromBid(long fromBid) {
        mFromBid = fromBid;
    }
}
