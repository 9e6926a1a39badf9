package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * A link under a comment to a place of its own (the answer's "gotodetailSpec" block: its title and
 * the qurl it opens).
 */
public class CommentSpecLinkCard extends CommentLinkCard {
    private String mQurl;

    public CommentSpecLinkCard(BaseNativePage bindPage, String cardId, int ctype) {
        super(bindPage, cardId, ctype);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mQurl = json.optString("qurl");
        return super.parseData(json);
    }

    @Override
    protected void onLinkClick() {
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
