package com.qq.reader.module.qmessage.data.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * A card of the message centre: one message, with its id ("mid"), its time ("ctime", in
 * milliseconds) and the qurl that opening it follows ("qurl" of its "data"); the message id is the
 * card's id.
 */
public abstract class MessageBaseCard extends BaseCard {
    private long mMessageId;
    private long mMessageTime;
    private String mUrl;

    public MessageBaseCard(BaseNativePage page) {
        super(page, "message");
    }

    @Override
    protected boolean parseData(JSONObject cardJson) throws Exception {
        mMessageId = cardJson.optLong("mid");
        mMessageTime = cardJson.optLong("ctime");
        JSONObject data = cardJson.optJSONObject("data");
        mUrl = data == null ? "" : data.optString("qurl");
        setCardId(String.valueOf(mMessageId));
        return true;
    }

    @Override
    public void attachView() {
    }

    public long getMessageId() {
        return mMessageId;
    }

    public long getMessageTime() {
        return mMessageTime;
    }

    public String getURL() {
        return mUrl;
    }

    /** the card's message as JSON, as the message list keeps it */
    public Object getOrginCardJsonOjb() {
        return mOrginCardJsonOjb;
    }
}
